/* Stand-in for the host platform's API: its REST layer. It routes a request to the controller method
 * whose @RequestMapping prefix and @GetMapping/@PostMapping value make up the path, refuses a user who
 * lacks the route's @RequiresPermission, and passes the body to the @RequestBody parameter. */
package kd.bos.kwc.v1;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.kwc.v1.annotation.GetMapping;
import kd.bos.kwc.v1.annotation.PostMapping;
import kd.bos.kwc.v1.annotation.RequestBody;
import kd.bos.kwc.v1.annotation.RequestMapping;
import kd.bos.kwc.v1.annotation.RequiresPermission;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class KwcServer {

    public static String call(Object controller, String httpMethod, String path, Map<String, Object> body) {
        String prefix = controller.getClass().getAnnotation(RequestMapping.class).value();
        for (Method method : controller.getClass().getMethods()) {
            GetMapping get = method.getAnnotation(GetMapping.class);
            PostMapping post = method.getAnnotation(PostMapping.class);
            String route = "GET".equals(httpMethod) && get != null ? get.value()
                    : "POST".equals(httpMethod) && post != null ? post.value() : null;
            if (route == null || !path.equals(prefix + route)) {
                continue;
            }
            RequiresPermission permission = method.getAnnotation(RequiresPermission.class);
            long userId = RequestContext.get().getCurrUserId();
            if (permission != null && !PermissionServiceHelper.checkPermission(userId, "basedata",
                    permission.entityNumber(), permission.permissionItemId())) {
                throw new SecurityException("403: user " + userId + " lacks permission "
                        + permission.entityNumber() + "/" + permission.permissionItemId());
            }
            Parameter[] parameters = method.getParameters();
            Object[] args = new Object[parameters.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = parameters[i].isAnnotationPresent(RequestBody.class) ? body : null;
            }
            try {
                return (String) method.invoke(controller, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("404: no route " + httpMethod + " " + path);
    }
}
