/*
 * Keeps one process-wide list of listeners. Each call to ui() or io() picks out the listeners of
 * one type at that moment and emits them as a Flowable. The caller subscribes to that Flowable to
 * call each listener, either on the Android main thread or on an RxJava io worker.
 */
package com.drarezo.im.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Registry of the listeners that the app registered with the IM client. Events are delivered to
 * every registered listener of the requested type, on the main thread (ui) or a worker (io).
 */
public final class ImListeners {

    /**
     * Copy-on-write, so source() can iterate while another thread adds or removes; each pass sees
     * a fixed snapshot.
     */
    private static final List<Object> LISTENERS = new CopyOnWriteArrayList<>();

    private ImListeners() {
    }

    /**
     * A listener already present (by equals) is not added again, so registering twice still
     * delivers each event once.
     */
    public static void add(Object listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void remove(Object listener) {
        LISTENERS.remove(listener);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public <T> Flow<T> flowable(Class<T> type) {
            return new Flow<>(type);
        }
    }

    public static final class Flow<T> {
        private final Class<T> type;

        Flow(Class<T> type) {
            this.type = type;
        }

        /**
         * observeOn moves only the delivery, so the subscriber's callback runs later on the main
         * thread and not inside the caller's call.
         */
        public Flowable<T> ui() {
            return source().observeOn(AndroidSchedulers.mainThread());
        }

        public Flowable<T> io() {
            return source().observeOn(Schedulers.io());
        }

        /**
         * Matches by isInstance, so a listener implementing two interfaces appears in the flow of
         * each. A listener added after this call misses the returned Flowable.
         */
        private Flowable<T> source() {
            List<T> matching = new ArrayList<>();
            for (Object listener : LISTENERS) {
                if (type.isInstance(listener)) {
                    matching.add(type.cast(listener));
                }
            }
            return Flowable.fromIterable(matching);
        }
    }
}
