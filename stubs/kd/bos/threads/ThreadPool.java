/* Stand-in for the host platform's API: a thread pool that runs each task under the request context it is given. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task, RequestContext context) {
        executor.execute(() -> {
            RequestContext.set(context);
            task.run();
        });
    }
}
