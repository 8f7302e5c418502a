/* Stand-in for the host platform's API: the current user's request context, one per thread. */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private long currUserId;
    private String api3rdAppId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    /**
     * Copies only these two fields here, though the platform's context holds more, such as tenant
     * and account.
     */
    public static RequestContext copy(RequestContext source) {
        RequestContext copy = new RequestContext();
        copy.currUserId = source.currUserId;
        copy.api3rdAppId = source.api3rdAppId;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public void setApi3rdAppId(String api3rdAppId) {
        this.api3rdAppId = api3rdAppId;
    }
}
