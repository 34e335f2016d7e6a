/*
 * Lets the app's fragments end RxJava streams on Architecture Components lifecycle events. Each
 * Lifecycle.Event is mapped to the matching RxLifecycle FragmentEvent and handed to the overload
 * that takes a FragmentEvent.
 */
package com.branoro.fragment;

import android.arch.lifecycle.Lifecycle;

import com.drarezo.base.BaseFragment;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * Base fragment of the app's own screens.
 */
public abstract class McBaseFragment extends BaseFragment {

    /**
     * Ends a stream when this fragment reaches the given lifecycle event.
     */
    public <T> LifecycleTransformer<T> bindUntilEvent(Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                return bindUntilEvent(FragmentEvent.CREATE);
            case ON_START:
                return bindUntilEvent(FragmentEvent.START);
            case ON_RESUME:
                return bindUntilEvent(FragmentEvent.RESUME);
            case ON_PAUSE:
                return bindUntilEvent(FragmentEvent.PAUSE);
            case ON_STOP:
                return bindUntilEvent(FragmentEvent.STOP);
            // ON_DESTROY and ON_ANY both end the stream at DESTROY.
            default:
                return bindUntilEvent(FragmentEvent.DESTROY);
        }
    }
}
