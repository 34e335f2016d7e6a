package com.branoro.brcode.okbar.dispatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the ZXing decoding on its own background thread, beside the ZBar one. As there, at most
 * one task waits; frames that arrive while the worker is busy and the slot is taken are dropped.
 */
public class ZXingDispatcher implements Dispatcher {

    private static final AtomicInteger COUNT = new AtomicInteger(1);
    private static final Executor EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(1), r -> new Thread(r, "OkBar ZXing #" + COUNT.getAndIncrement()),
                new ThreadPoolExecutor.DiscardPolicy());
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
