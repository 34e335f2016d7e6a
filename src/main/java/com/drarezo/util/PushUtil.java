package com.drarezo.util;

import android.content.Context;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.push.core.PushConfig;
import com.drarezo.push.core.UnifiedPush;
import com.drarezo.push.server.PushServer;

import okhttp3.OkHttpClient;

/**
 * Where the app binds the logged-in user for push (after login) and unbinds it (on logout),
 * through UnifiedPush set up with the push server's build settings.
 */
public final class PushUtil {

    private static boolean initialized;

    private PushUtil() {
    }

    public static synchronized void register(Context context) {
        init(context);
        UnifiedPush.getInstance().register(MucSdk.uid(), null, LocaleHelper.getLanguage(context));
    }

    public static synchronized void unregister(Context context) {
        if (!initialized) {
            init(context);
        }
        UnifiedPush.getInstance().unRegister();
    }

    private static void init(Context context) {
        PushConfig config = new PushConfig.Builder()
                .setUrl(BuildConfigHelper.Companion.string("PUSH_API"))
                .setSecret(BuildConfigHelper.Companion.string("PUSH_SECRET"))
                .setAppKey(MucSdk.appKey())
                .setOkHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(PushServer.get()))
                .build();
        UnifiedPush.getInstance().initContext(context, config);
        initialized = true;
    }
}
