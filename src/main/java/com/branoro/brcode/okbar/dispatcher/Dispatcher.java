package com.branoro.brcode.okbar.dispatcher;

/**
 * Interface for dispatching runnable, runnable will run in off main thread.
 */
public interface Dispatcher {

    /**
     * execute a runnable
     */
    void execute(Runnable r);

}
