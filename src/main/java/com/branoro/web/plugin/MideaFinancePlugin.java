package com.branoro.web.plugin;

import com.branoro.commonui.event.FinanceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The finance plugin's part that the other plugins call (minimal form): {@link GarraDor} tells
 * that a face liveness check has finished.
 */
public class MideaFinancePlugin {

    /**
     * Posts a {@link FinanceEvent} once; it receives the event itself and unregisters.
     */
    public static class GarraDor {

        public GarraDor() {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }
}
