/*
 * Maps subscriber classes to prebuilt descriptions of their event handler methods, so EventBus can
 * register them without scanning each class by reflection. The static initializer builds every
 * entry once, when the class loads, and passes each one through putIndex. After that,
 * getSubscriberInfo only reads the map. Each entry names a handler by its method name, event class
 * and thread mode, plus a priority and sticky flag where given. EventBus reads this when an
 * instance is added to its builder as an index.
 */
package com.drarezo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class object. It is written only during class initialization
     * and is only read afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The three-argument SubscriberMethodInfo form means priority 0 and not sticky. EventBus
        // finds the method by this name and event parameter type, so renaming or retyping the
        // handler in the subscriber without changing this entry makes registration of that class
        // fail.
        putIndex(new SimpleSubscriberInfo(com.branoro.ccs.plugin.UnionPayPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.UnionPayResultEvent.class, ThreadMode.MAIN),
        }));

        // One subscriber may list the same method name more than once. Each listing is a separate
        // overload, told apart by its event class.
        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MideaCommonPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // The handler names differ here, so each of the four event classes is routed to its own
        // method on this nested listener.
        putIndex(new SimpleSubscriberInfo(com.branoro.widget.MideaGlideImageView.ImageLoaderListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventPre", com.drarezo.im.api.events.FileTransFileInfoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventLoading", com.drarezo.im.api.events.FileTransProcessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventDone", com.drarezo.im.api.events.FileTransDoneEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventError", com.drarezo.im.api.events.FileErrorEvent.class, ThreadMode.MAIN),
        }));

        // The five-argument form also sets priority and sticky. This first handler is sticky, so
        // on registration it also receives the last sticky event of its type, even if that event
        // was posted earlier. In BACKGROUND mode it runs off the main thread when the event is
        // posted from the main thread; otherwise it runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MideaFinancePlugin.GarraDor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.FinanceEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.BindWebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // All ten handlers here run on the main thread. Several of these event classes are also
        // handled by the web service entry below. EventBus delivers one posted event to every
        // registered subscriber of its type, so both classes run their handlers.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIHideProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // This entry subscribes to a base event class with sticky set. With EventBus's default
        // event inheritance, posted subclasses of that class also reach this handler, and
        // registration replays the latest matching sticky event.
        putIndex(new SimpleSubscriberInfo(com.branoro.ccs.wxapi.WXPayEntryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.BaseEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.ccs.CcsWXPayEntryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.BaseEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.ccs.plugin.MideaCcsPlugin.GarraDor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.FinanceEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.receiver.ConnectionChangeReceiver.Observer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.service.ConnectService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.SyncOrganizationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // This entry uses BACKGROUND mode, while the web service entry below handles the same
        // event class on the main thread. EventBus applies each subscriber's thread mode
        // independently.
        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MCPushPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIPushActionEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MideaUserPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlLoginFailedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.drarezo.msg_center.MsgCenterListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.drarezo.msg_center.event.RefreshMsgCenterEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 puts this handler ahead of lower-priority subscribers to the same event
        // within the same delivery thread. Because it is sticky, the last such event is replayed
        // when the class registers.
        putIndex(new SimpleSubscriberInfo(com.drarezo.main.MainHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.web.plugin.MideaFinancePlugin.WToken.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.WTokenEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.WTokenStartEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.branoro.web.WebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlLoginFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIPushActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlIHideProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.drarezo.me.activity.AboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // POSTING runs the handler on whatever thread posted the event, unlike the BACKGROUND
        // subscriber of this same event class above, so this handler may run on any thread.
        putIndex(new SimpleSubscriberInfo(com.drarezo.aop.checker.MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // The map key is the class object, so this class and the same-named class in another
        // package get separate entries.
        putIndex(new SimpleSubscriberInfo(com.branoro.ccs.test.wxapi.WXPayEntryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.BaseEvent.class, ThreadMode.MAIN, 0, true),
        }));

    }

    /**
     * HashMap keeps one value per key, so a second entry for the same subscriber class would
     * replace the first. In the initializer, each class is added only once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns the prebuilt entry for exactly this class, or null if it was never indexed; EventBus
     * then finds that class's handlers by reflection. Superclasses are not matched here, so each
     * one needs its own key.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
