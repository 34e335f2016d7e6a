/*
 * Runs decode work on one background thread shared by every instance, since the executor and its
 * queue are static. With one worker and a queue holding one task, at most one task runs and one
 * waits; anything submitted beyond that is silently dropped by DiscardPolicy. This lets a camera
 * feed frames faster than they can be decoded without a backlog building up.
 */
package com.branoro.brcode.okbar.dispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ZBarDispatcher implements Dispatcher {

    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, so a thread recreated after idle timeout gets the next
            // number.
            return new Thread(r, "OkBar #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(1);
    private static final Executor THREAD_SINGLE_EXECUTOR;

    static {
        // Single worker thread; tasks beyond one queued are discarded
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                1,
                1,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
        // The lone thread ends after 30 idle seconds and a new one is made on the next execute.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_SINGLE_EXECUTOR = threadPoolExecutor;
    }

    @Override
    public void execute(Runnable runnable) {
        THREAD_SINGLE_EXECUTOR.execute(runnable);
    }
}
