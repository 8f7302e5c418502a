/* Stand-in for the host platform's API: creates thread pools of daemon threads. */
package kd.bos.threads;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        AtomicInteger count = new AtomicInteger();
        return new ThreadPool(new ThreadPoolExecutor(coreSize, maxSize, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(), r -> {
                    Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }));
    }
}
