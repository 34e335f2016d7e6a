package com.drarezo.util;

import android.content.Context;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.push.core.PushConfig;
import com.drarezo.push.core.UnifiedPush;

/**
 * Registers the signed-in user for push (on IM login) and unregisters (on disconnect), through
 * {@link UnifiedPush} set up once with the push server of the build.
 */
public final class PushUtil {

    private static boolean initialized;

    private PushUtil() {
    }

    public static synchronized void register(Context context) {
        UnifiedPush push = UnifiedPush.getInstance();
        if (!initialized) {
            PushConfig config = new PushConfig.Builder()
                    .setUrl(BuildConfigHelper.Companion.string("PUSH_API"))
                    .setSecret(BuildConfigHelper.Companion.string("PUSH_SECRET"))
                    .setAppKey(MucSdk.appKey() == null ? "" : MucSdk.appKey())
                    .build();
            push.initContext(context, config);
            initialized = true;
        }
        push.register(MucSdk.uid() == null ? "" : MucSdk.uid(), null, LocaleHelper.getLanguage(context));
    }

    public static synchronized void unregister(Context context) {
        if (initialized) {
            UnifiedPush.getInstance().unRegister();
        }
    }
}
