/*
 * A singleton facade that chooses push channels once and forwards push calls to them. initContext
 * builds a Retrofit client that adds Basic auth from the app key and secret. It then loads an
 * optional FCM client and one primary client by reflection: Ali first, then JPush, then a ROM
 * vendor or a default class set in resources. In the main process only, it also loads an IM
 * client. register and unRegister prefer FCM over a vendor client when FCM is supported, and use
 * the server bind endpoint when no client fits. initContext must run first, because the other
 * methods use mConfig and mContext without checks.
 */
package com.drarezo.push.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.drarezo.push.R;
import com.drarezo.util.ProcessUtils;
import com.drarezo.util.RomUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class UnifiedPush implements IPushClient {
    /**
     * Volatile so that double-checked locking shows a fully built instance; the instance keeps
     * only the application context, set in initContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile UnifiedPush INSTANCE;
    private static final String PREF_NAME = "push_pref";
    private static final String PREF_TOKEN = "pushToken";
    private IPushClient mFcmPushClient;
    private IPushClient mIPushClient;
    private IPushClient mImPushClient;
    private PushConfig mConfig;
    private PushRestClient mPushRestClient;

    private String mLang = null;
    private Context mContext;
    /**
     * Set by initContext and checked by bind, which only logs and returns before initialization.
     */
    private boolean mInitialized = false;

    public static UnifiedPush getInstance() {
        if (INSTANCE == null) {
            synchronized (UnifiedPush.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnifiedPush();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * In-memory copy of the last bound token: loaded from preferences in initContext, updated by
     * cacheToken, and sent as cur_token by bind.
     */
    String mToken = null;

    @Override
    public final void initContext(@NotNull Context context, @NotNull PushConfig config) {
        mInitialized = true;
        this.mContext = context.getApplicationContext();
        mConfig = config;
        mToken = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);

        OkHttpClient.Builder builder = config.getOkHttpClientBuilder();
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // Adds to the builder from the config, if one was given. The header is "Basic " plus
        // Base64 of "appKey:secret" with NO_WRAP so no newline ends up in the header; for example,
        // key k and secret s give "Basic azpz".
        builder.addInterceptor(new Interceptor() {
            @Override
            @NotNull
            public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {
                okhttp3.Request newRequest = chain.request()
                        .newBuilder()
                        .addHeader("Authorization", "Basic " + Base64.encodeToString((mConfig.getAppKey() + ":" + mConfig.getSecret()).getBytes(), Base64.NO_WRAP))
                        .addHeader("Content-Type", "application/json")
                        .build();
                return chain.proceed(newRequest);
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.getUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mPushRestClient = retrofit.create(PushRestClient.class);

        // fcm
        try {
            // The FCM module is optional: if its class is missing, this only logs, and
            // mFcmPushClient stays null.
            Class<?> clazz = Class.forName("com.drarezo.push.fcm.FcmPushClient");
            mFcmPushClient = (IPushClient) clazz.newInstance();
            mFcmPushClient.initContext(mContext, config);
        } catch (ClassNotFoundException ignored) {
            PushLogger.INSTANCE.e("UnifiedPush", "com.drarezo.push.fcm.FcmPushClient not found");
        } catch (Throwable e) {
            PushLogger.INSTANCE.e("UnifiedPush", "im push initContext error", e);
        }

        // Chooses the primary client: Ali first, JPush only if Ali is missing, and a vendor client
        // only if neither is present.
        Class<?> clazz = null;
        try {
            clazz = Class.forName("com.drarezo.push.ali.AliPushClient");
        } catch (ClassNotFoundException ignored) {
            PushLogger.INSTANCE.e("UnifiedPush", "com.drarezo.push.ali.AliPushClient not found");
        }
        if (clazz == null) {
            try {
                clazz = Class.forName("com.drarezo.push.jpush.JPushClient");
            } catch (ClassNotFoundException ignored) {
                PushLogger.INSTANCE.e("UnifiedPush", "com.drarezo.push.jpush.JPushClient not found");
            }
        }
        if (clazz == null) {
            //  oem
            try {
                // Picks the vendor class by ROM. On other ROMs it uses the class named in the
                // default_oem_client string resource, and an empty value means there is no primary
                // client.
                if (RomUtils.isEmuiRom()) {
                    // hms
                    clazz = Class.forName("com.drarezo.push.hms.HmsPushClient");
                } else if (RomUtils.isXiaomi()) {
                    // 小米
                    clazz = Class.forName("com.drarezo.push.xiaomi.XiaomiPushClient");
                } else if (RomUtils.isVivoRom()) {
                    // vivo
                    clazz = Class.forName("com.drarezo.push.vivo.VivoPushClient");
                } else if (RomUtils.isOppoRom()) {
                    // OPPO
                    clazz = Class.forName("com.drarezo.push.oppo.OppoPushClient");
                } else {
                    String name = context.getString(R.string.default_oem_client);
                    if (!TextUtils.isEmpty(name)) clazz = Class.forName(name);
                }
            } catch (ClassNotFoundException ignored) {
                PushLogger.INSTANCE.e("UnifiedPush", "oem push client not found");
            }
        }

        // The class is created with its no-argument constructor; if that fails, the error is
        // logged and mIPushClient stays null.
        if (clazz != null) {
            try {
                mIPushClient = (IPushClient) clazz.newInstance();
                mIPushClient.initContext(mContext, config);
            } catch (Throwable e) {
                PushLogger.INSTANCE.e("UnifiedPush", "im push initContext error", e);
            }
        }

        // The main process is the one whose name equals the package name; other processes of the
        // app skip the IM client.
        if (mContext.getPackageName().equals(ProcessUtils.getProcessName(android.os.Process.myPid()))) {
            try {
                Class<?> imPushClient = Class.forName("com.drarezo.push.im.ImPushClient");
                mImPushClient = (IPushClient) imPushClient.newInstance();
                mImPushClient.initContext(mContext, config);
            } catch (Throwable e) {
                PushLogger.INSTANCE.e("UnifiedPush", "initContext error:" + e.getMessage());
            }
        }
    }

    @Override
    public final void register(@NotNull String account, @Nullable String pushId, @Nullable String language) {
        // The language is stored for later bind requests, and the model chosen below is recorded
        // in the config for the same requests.
        this.mLang = language;
        mConfig.setAccount(account);
        mConfig.setImToken(pushId);

        // No primary client: use FCM if it is supported, otherwise call the server bind with model
        // "OTHER". A vendor primary: FCM still wins when supported. Ali or JPush: always used.
        if (mIPushClient == null) {
            if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
                mConfig.setModel(mFcmPushClient.getName());
                mFcmPushClient.register(account, pushId, language);
            } else {
                mConfig.setModel(getName());
                // Passes the account as the alias, so bind also caches the account as the token.
                bind(account);
            }
        } else if (mIPushClient.isOem()) {
            if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
                mConfig.setModel(mFcmPushClient.getName());
                mFcmPushClient.register(account, pushId, language);
            } else {
                mConfig.setModel(mIPushClient.getName());
                mIPushClient.register(account, pushId, language);
            }
        } else {
            mConfig.setModel(mIPushClient.getName());
            mIPushClient.register(account, pushId, language);
        }
        // The IM client, when loaded, is registered in addition to the chosen channel.
        if (mImPushClient != null) mImPushClient.register(account, pushId, language);
    }

    @Override
    public final void unRegister() {
        // Follows register's choice in reverse: the primary client unless it is a vendor client
        // and FCM is supported, then FCM, and otherwise bind(null), which sends an empty token.
        if (mIPushClient != null && !(mIPushClient.isOem() && mFcmPushClient != null && mFcmPushClient.isSupport(mContext))) {
            mIPushClient.unRegister();
        } else if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
            mFcmPushClient.unRegister();
        } else {
            bind(null);
        }
        if (mImPushClient != null) mImPushClient.unRegister();
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Removes the saved token, so the next initContext starts with no cached token.
        preferences.edit().remove(PREF_TOKEN).apply();
    }

    @Override
    public final void bindAlias(@NotNull String aliasName) {
        // Alias and tag calls go only to the primary client; without one, they do nothing.
        if (mIPushClient != null) mIPushClient.bindAlias(aliasName);
    }

    @Override
    public final void unBindAlias(@NotNull String aliasName) {
        if (mIPushClient != null) mIPushClient.unBindAlias(aliasName);
    }

    @Override
    public final void addTag(@NotNull String tag) {
        if (mIPushClient != null) mIPushClient.addTag(tag);
    }

    @Override
    public final void deleteTag(@NotNull String tag) {
        if (mIPushClient != null) mIPushClient.deleteTag(tag);
    }

    @Nullable
    @Override
    public final String getAccount() {
        return mConfig.getAccount();
    }

    @Override
    public final boolean isSupport(@NotNull Context context) {
        // Always true, so the facade itself counts as supported on any device.
        return true;
    }

    public static void bind(@Nullable final String alias) {
        if (!getInstance().mInitialized) {
            PushLogger.INSTANCE.e("UnifiedPush", "bind before init");
            return;
        }
        // A null or empty alias is not cached, so the earlier token stays cached and is sent as
        // curToken below.
        if (!TextUtils.isEmpty(alias)) getInstance().cacheToken(alias);
        PushRestClient restClient = getInstance().mPushRestClient;
        // A null alias is sent as an empty string.
        PushBindRequest.Builder builder = new PushBindRequest.Builder(getInstance().mConfig.getAccount(), alias == null ? "" : alias, getInstance().mConfig.getModel(), getInstance().mLang);
        builder.icon = getInstance().mConfig.getIcon();
        builder.channelId = getInstance().mConfig.getChannelId();
        builder.curToken = getInstance().getToken();
        String account = builder.account;
        String lang = builder.lang;
        PushBindRequest.Android androidInfo = new PushBindRequest.Android(builder.pushToken, builder.model);
        androidInfo.setChannel_id(builder.channelId);
        androidInfo.setIcon(builder.icon);
        CharSequence token = androidInfo.getToken();
        // fall back to the cached token when no push token is given
        if (token == null || token.length() == 0) {
            androidInfo.setCur_token(builder.curToken);
        }
        // Asynchronous. Results go out as command 2028: 200 for a successful HTTP response, the
        // HTTP status for an error response, and 400 when the call fails.
        Call<PushResult> call = restClient.bind(new PushBindRequest(account, lang, androidInfo, null));
        call.enqueue(new Callback<PushResult>() {
            @Override
            public void onResponse(@NotNull Call<PushResult> call, @NotNull Response<PushResult> response) {
                PushLogger.INSTANCE.i("UnifiedPush", response.message());
                UnifiedPushDispatcher
                        .INSTANCE
                        .dispatchCommandResult(INSTANCE.mContext, 2028, response.isSuccessful() ? 200 : response.code(), alias, response.toString(), null);
            }

            @Override
            public void onFailure(@NotNull Call<PushResult> call, @NotNull Throwable t) {
                PushLogger.INSTANCE.e("UnifiedPush", "bind error", t);
                UnifiedPushDispatcher.INSTANCE.dispatchCommandResult(INSTANCE.mContext, 2028, 400, alias, null, t.getMessage());
            }
        });
    }

    /**
     * Updates the in-memory token and writes it to preferences with apply, which saves in the
     * background.
     */
    private void cacheToken(@NotNull String token) {
        this.mToken = token;
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(PREF_TOKEN, token).apply();
    }

    @Nullable
    @Override
    public final String getToken() {
        return mToken;
    }

    @Nullable
    @Override
    public final String getName() {
        // This is the model recorded when the server bind handles registration.
        return "OTHER";
    }

    @Override
    public final boolean isOem() {
        return false;
    }
}
