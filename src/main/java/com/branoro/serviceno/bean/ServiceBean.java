/*
 * A lazily created singleton that handles service subscriptions. It builds the REST clients, keeps
 * local ORMLite tables of services, pushes and per-language message rows in step with server
 * results, and turns open-content events into activity or web view launches. Network calls run on
 * the IO scheduler through Retry and an SNRestObserver. Their success handlers write through the
 * DAOs first and then post EventBus events, so listeners that reload see the new rows. The
 * constructor registers the instance on the default EventBus, so the @Subscribe handlers keep
 * reacting to language, push, disable and open-content events. A static sid-to-title map backs
 * name lookups, and a static locale map turns the device locale into the locale query value.
 */
package com.branoro.serviceno.bean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.rx.Retry;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.mika.rest.MikaClient;
import com.branoro.serviceno.R;
import com.branoro.serviceno.SNSDK;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServiceMessageDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.event.ReadTodoMsgEvent;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.info.ServiceWelcomeInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServiceRestClient;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBean {
    /**
     * Created by the first getInstance call and kept for the process. The SNSDK values read in the
     * constructor therefore stay fixed afterwards.
     */
    private static ServiceBean instance;
    /**
     * Built on the first getMikaClient call. Unlike the service client, it targets the application
     * host and carries only authInterceptor.
     */
    private MikaClient mikaClient;
    /**
     * Set once getServiceNoName has started loadService because the local table was empty. Later
     * empty lookups then do not start another full reload, and nothing here resets it.
     */
    private boolean hasLoadService = false;
    /**
     * Read from SNSDK once. It is added as appKey on every request through authInterceptor and as
     * base_appkey on image-text detail URLs.
     */
    private String base_appkey;
    /**
     * Base URL of the service REST API. getSnRestClient makes sure it ends in a separator before
     * using it.
     */
    private String base_mxp;
    /**
     * 图文详情URL
     */
    private String service_imgtext_detail_url;
    /**
     * Built lazily by getSnRestClient and reused afterwards. Its interceptors are attached only
     * when it is created.
     */
    private ServiceRestClient serviceRestClient;//云中台
    /**
     * Appends the appKey, locale and accessToken query parameters to every request of both REST
     * clients. Locale and token are read again for each request, so a language switch or a new
     * token takes effect without rebuilding either client.
     */
    private Interceptor authInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String locale = CommonApplication.getAppContext().getResources().getConfiguration().locale.toString();
            // Unmapped locales fall back to cn_ZH. For example, fr_FR or zh_TW is sent as cn_ZH,
            // while en maps to en_US.
            locale = TextUtils.isEmpty(languageMap.get(locale)) ? "cn_ZH" : languageMap.get(locale);
            String accessToken = CommonApplication.getAppContext().getAccessToken();
            // The original query parameters are kept and the three new ones follow them.
            // newBuilder copies the method, headers and body unchanged.
            HttpUrl newHttpUrl = originalRequest.url()
                    .newBuilder()
                    .addQueryParameter("appKey", base_appkey)
                    .addQueryParameter("locale", locale)
                    .addQueryParameter("accessToken", accessToken)
                    .build();
            Request newReq = originalRequest.newBuilder()
                    .url(newHttpUrl)
                    .build();
            return chain.proceed(newReq);
        }
    };
    /**
     * handleJumpUrl searches URLs for this marker and treats everything after it as the widget
     * identifier.
     */
    private static final String pre = "mc_widget_identifier=";
    /**
     * Reads the app key, service host and detail URL once, so SNSDK has to be configured before
     * the first getInstance call.
     */
    private ServiceBean() {
        base_appkey = SNSDK.getAPPKEY();
        base_mxp = SNSDK.getSnHost();
        service_imgtext_detail_url = SNSDK.getSnImgtextDetailUrl();

        // Registration lets the singleton receive the @Subscribe events below. It is never
        // unregistered.
        EventBus.getDefault().register(this);
    }


    /**
     * Lazy creation without locking. All callers share this one instance, its cached clients and
     * its static maps.
     */
    public static ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }

        return instance;
    }

    static {
        // Fills both static maps when the class loads. Assigning the forward-declared fields by
        // simple name and reading them through the class name is allowed inside a static
        // initializer.
        languageMap = new HashMap<>();
        sidMap = new HashMap<>();
        // Keys are Locale.toString values: zh_CN, en, en_US and ja_JP. Plain English and US
        // English both map to en_US.
        ServiceBean.languageMap.put(Locale.SIMPLIFIED_CHINESE.toString(), "cn_ZH");
        ServiceBean.languageMap.put(Locale.ENGLISH.toString(), "en_US");
        ServiceBean.languageMap.put(Locale.US.toString(), "en_US");
        ServiceBean.languageMap.put(Locale.JAPAN.toString(), "ja_JP");
    }

    /**
     * 中台sn rest client
     *
     * @return
     */
    public ServiceRestClient getSnRestClient() {
        // McLanguageInterceptor is added before authInterceptor, and OkHttp runs application
        // interceptors in the order they are added. It therefore sees each request before the auth
        // query parameters are appended.
        if (serviceRestClient == null) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.addInterceptor(new McLanguageInterceptor(CommonApplication.getAppContext()));
            okHttpBuilder.addInterceptor(authInterceptor);
            // Date fields in service responses are parsed with this pattern, for example
            // 2020-01-31 08:05:00.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            String url = base_mxp;
            if (!url.endsWith(File.separator)) {
                url += File.separator;
            }
            serviceRestClient = new HttpClientFactory.Builder()
                    .okHttpClientBuilder(okHttpBuilder)
                    .gson(gson)
                    .url(url)
                    .build(ServiceRestClient.class);

        }
        return serviceRestClient;
    }

    public MikaClient getMikaClient() {
        // Uses the application host rather than the SNSDK service host, and has no language
        // interceptor.
        if (mikaClient == null) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.addInterceptor(authInterceptor);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            mikaClient = new HttpClientFactory.Builder()
                    .okHttpClientBuilder(okHttpBuilder)
                    .gson(gson)
                    .url(CommonApplication.getApp().getHost())
                    .build(MikaClient.class);
        }
        return mikaClient;
    }

    public static void doLogout() {
        // Delegates to the database helper. The cached clients, sidMap and hasLoadService keep
        // their values.
        ServiceDatabaseHelper.logout();
    }


    /**
     * Full refresh of the subscribed-service list. On success it replaces the local service table
     * and sidMap, then posts a REFRESH event. On failure it logs and posts
     * SubscribeRefreshFailEvent. No observeOn is applied here, so the handlers run wherever
     * SNRestObserver delivers them.
     */
    public void loadService() {
        getSnRestClient().getSubService()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {
                    @Override
                    public void onSuccess(final Result<List<ServiceInfo>> result) throws Exception {
                        Dao dao = new ServiceDao(CommonApplication.getAppContext()).getDao();
                        // The delete and all inserts share one transaction, so a failure part-way
                        // rolls the table back. sidMap is cleared and refilled inside the
                        // callable, so it is not restored by a rollback.
                        TransactionManager.callInTransaction(dao.getConnectionSource(), () -> {
                            dao.deleteBuilder().delete();
                            sidMap.clear();
                            List<ServiceInfo> data = result.getData();
                            int size = data.size();
                            for (int i = 0; i < size; i++) {
                                ServiceInfo serviceInfo = data.get(i);
                                sidMap.put(serviceInfo.getSid(), serviceInfo.getTitle());
                                // The letter field holds the title as toneless pinyin with no
                                // separator, upper-cased.
                                serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                dao.create(serviceInfo);
                            }
                            return null;
                        });
                        // Posted only after the transaction has returned, so listeners reading the
                        // table see the new rows.
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        MLog.e(t);
                        EventBus.getDefault().post(new SubscribeRefreshFailEvent());
                    }
                });
    }

    public void readTodoMsg(final int pushId, final boolean isRead) {
        // Runs updateReadState on an IO thread and posts ReadTodoMsgEvent once it returns, even
        // when no row changed. Errors only print a stack trace.
        io.reactivex.Observable.fromCallable(() -> updateReadState(pushId, isRead))
                .subscribeOn(Schedulers.io())
                .subscribe(e -> EventBus.getDefault().post(new ReadTodoMsgEvent(pushId)), Throwable::printStackTrace);
    }

    /**
     * A language change reloads the service list, so the server is queried again with the new
     * locale value from authInterceptor.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        loadService();
    }

    public static final int TYPE_WELCOME = 1;//欢迎语
    public static final int TYPE_REPLY = 2;//自动回复

    /*静态变量*/
    private static HashMap<String, String> languageMap;
    /**
     * Maps a service id to its title. loadService clears and refills it, and getServiceNoName tops
     * it up from the database. Both write from IO threads.
     */
    private static HashMap<Integer, String> sidMap;

    /***
     * 获取服务号名称
     */
    public String getServiceNoName(int sid, String name) {
        // When the map is empty, a background fill from the database starts, but this call still
        // returns at once. The first lookup therefore returns the caller's name unless the map was
        // filled elsewhere in the meantime.
        if (sidMap.size() == 0) {
            Flowable.fromCallable(() -> new ServiceDao(CommonApplication.getAppContext()).getDao().queryForAll())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(serviceInfos -> {
                        // Only rows with a positive sid are cached. The REFRESH event afterwards
                        // lets listeners ask again and get real titles.
                        if (serviceInfos != null && serviceInfos.size() > 0) {
                            for (ServiceInfo serviceInfo : serviceInfos) {
                                if (serviceInfo != null && serviceInfo.getSid() > 0) {
                                    sidMap.put(serviceInfo.getSid(), serviceInfo.getTitle());
                                }

                            }

                            EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                        } else {
                            // The local table is empty, so the service list is fetched from the
                            // server once per instance. loadService posts its own REFRESH event
                            // when it finishes.
                            if (!hasLoadService) {
                                loadService();
                                hasLoadService = true;
                            }


                        }
                    }, MLog::e);
        }
        // Falls back to the caller's name when the sid is unknown or its title is empty. For
        // example, an unmapped sid 7 returns name unchanged.
        return !TextUtils.isEmpty(sidMap.get(sid)) ? sidMap.get(sid) : name;
    }

    /**
     * Subscribes on the server, then stores the service locally with its pinyin letter and the
     * current uid. It toasts success, runs the callback and posts an ADD event with the sid as a
     * string. Results are observed on the main thread, so runnable runs there. runnable is called
     * without a null check.
     */
    public void addSubscribe(final ServiceInfo info, Runnable runnable) {
        if (info == null) {
            return;
        }
        // 中台
        getSnRestClient().addSubcription(info.getSid() + "")
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        info.setLetter(PinyinHelper.convertToPinyinString(info.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        info.setUid(CommonApplication.getAppContext().getLastUid());
                        // A failed local insert is only logged. The toast, the callback and the
                        // ADD event still follow.
                        try {
                            new ServiceDao(CommonApplication.getAppContext()).insert(info);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        String desc = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                        SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(desc);
                        ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD);
                        event.setServiceId(info.getSid() + "");
                        // The callback runs before the ADD event is posted, so its effects are in
                        // place when listeners react.
                        runnable.run();
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // On failure the throwable message is shown as a toast. No event is posted
                        // and runnable is not run.
                        SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(t.getMessage());
                    }
                });

    }

    /**
     * Same flow as the overload that takes a callback, but there is no observeOn and no callback.
     */
    public void addSubscribe(final ServiceInfo info) {
        if (info == null) {
            return;
        }
        // 中台
        getSnRestClient().addSubcription(info.getSid() + "")
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        info.setLetter(PinyinHelper.convertToPinyinString(info.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        info.setUid(CommonApplication.getAppContext().getLastUid());
                        try {
                            new ServiceDao(CommonApplication.getAppContext()).insert(info);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        String desc = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                        SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(desc);
                        ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD);
                        event.setServiceId(info.getSid() + "");
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(t.getMessage());
                    }
                });

    }

    /***
     * 用于欢迎语相关操作
     *
     * @param uid
     * @param sid
     * @param info
     * @param content
     */
    public void welcome(String uid, final int sid, final ServiceInfo info, final String content) {
        // Asks the server for the welcome reply and stores it as a local text push. A missing or
        // whitespace-only reply falls back to the caller's content, and nothing is saved when both
        // are empty. On network failure, content is saved the same way.
        getSnRestClient().welcome(uid, sid)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<ServiceWelcomeInfo>>() {
                    @Override
                    public void onSuccess(Result<ServiceWelcomeInfo> result) throws Exception {
                        String text = null;
                        if (result.getData() != null) {
                            text = result.getData().getReplyText();
                        }

                        // Whitespace-only replies count as empty here. For example, a reply of
                        // three spaces is replaced by content.
                        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                            text = content;
                        }

                        if (!TextUtils.isEmpty(text)) {
                            ServicePushInfo pushInfo = new ServicePushInfo();
                            pushInfo.setPushType("text");
                            pushInfo.setContent(text);
                            // The push is saved before ServiceMessageChangeEvent is posted, so
                            // listeners that reload from the database see the new row.
                            savePush(pushInfo, info);
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(pushInfo, info));
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        if (!TextUtils.isEmpty(content)) {
                            ServicePushInfo pushInfo = new ServicePushInfo();
                            pushInfo.setPushType("text");
                            pushInfo.setContent(content);
                            savePush(pushInfo, info);
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(pushInfo, info));
                        }
                    }

                    // Returning false suppresses the observer's error toast. The failure is
                    // handled by the fallback save in onFailed.
                    @Override
                    public boolean showToast(Throwable t) {
                        return false;
                    }
                });
    }


    /**
     * Unsubscribes on the server. On success it posts a receive-mode request with value 0 for the
     * sid, deletes the service's pushes and its local row, shows a toast and posts a DELETE event.
     * Callbacks run on the main thread.
     */
    public void delSubscribe(final ServiceInfo info) {
        if (info == null) {
            return;
        }

        getSnRestClient().delSubcription(info.getSid() + "")
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        // clearMessage catches its own errors, so only a failure of deleteForId
                        // lands in this catch. The toast and the DELETE event follow either way.
                        try {
                            // The receive-mode request is posted before any local rows are
                            // removed.
                            EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(info.getSid(), 0));
                            clearMessage(info);
                            new ServiceDao(CommonApplication.getAppContext()).deleteForId(info.getSid());
                        } catch (SQLException e) {
                            MLog.e(e);
                        }
                        String desc = CommonApplication.getAppContext().getResources().getString(R.string.service_delete_success);
                        SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(desc);
                        ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                        event.setServiceId(info.getSid() + "");
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // Only McHttpException failures show a dialog with the server message.
                        // Other errors pass silently, because showToast returns false. The dialog
                        // is wrapped in McDialogFragment when the current activity is a
                        // FragmentActivity.
                        Activity activity = ((ICommonContext) CommonApplication.getApp()).getCurrentActivity();
                        if (t instanceof McHttpException) {
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage(t.getMessage())
                                    .setPositiveButton(R.string.sn_i_known, null)
                                    .create();

                            if (activity instanceof FragmentActivity) {
                                McDialogFragment.newInstance(dialog)
                                        .show(((FragmentActivity) activity).getSupportFragmentManager());
                            } else {
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onFinal() {
                        super.onFinal();

                    }

                    @Override
                    public boolean showToast(Throwable t) {
                        return false;
                    }
                });
    }

    /**
     * 删除消息
     *
     * @param info
     */
    public void clearMessage(ServiceInfo info) {
        // Deletes every push stored for the service's sid and posts an empty
        // ServiceMessageChangeEvent. Errors are only logged, so callers get no failure signal.
        if (info == null) {
            return;
        }
        try {
            new ServicePushDao(CommonApplication.getAppContext()).deleteForSid(info.getSid());
            EventBus.getDefault().post(new ServiceMessageChangeEvent());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Receives fetchSubscribe's outcome: the service, or null, together with the Result. After a
     * network failure the Result is a locally built one with code -100.
     */
    public interface GetServiceInfoCallBack {
        void callBack(ServiceInfo info, Result result);
    }

    /**
     * Local lookup only. Returns null when the query throws.
     */
    public ServiceInfo fetchSubscribeLocal(Integer sid) {
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
        } catch (Exception e) {
            MLog.e(e);
        }
        return serviceInfo;
    }

    /**
     * Fetches one service from the server, recomputes its letter and writes it back with update,
     * then hands it to the callback. ORMLite update changes only an existing row, so a service
     * with no local row is not inserted. isShowToast decides whether SNRestObserver shows its
     * error toast.
     */
    public void fetchSubscribe(Integer sid, final GetServiceInfoCallBack getServiceInfoCallBack, final boolean isShowToast) {
        getSnRestClient().getServiceById(sid + "")
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {

                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        ServiceInfo serviceInfo = null;
                        if (result.getData() != null) {
                            serviceInfo = result.getData();
                            serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                            try {
                                new ServiceDao(CommonApplication.getAppContext()).getDao().update(serviceInfo);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // The callback also runs when the server sent no data, with a null service
                        // and the original result.
                        if (getServiceInfoCallBack != null) {
                            getServiceInfoCallBack.callBack(serviceInfo, result);
                        }

                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // Failures reach the same callback with a null service, code -100 and the
                        // throwable message, so callers can tell them apart by the code.
                        Result result = new Result();
                        result.setCode(-100);
                        result.setMsg(t.getMessage());

                        if (getServiceInfoCallBack != null) {
                            getServiceInfoCallBack.callBack(null, result);
                        }

                    }

                    @Override
                    public boolean showToast(Throwable t) {
                        return isShowToast;
                    }
                });
    }

    /**
     * 保存推送内容
     *
     * @param pushInfo
     * @param info
     */
    public void savePush(ServicePushInfo pushInfo, ServiceInfo info) {
        // Pushes stored through this overload are marked as received, not sent.
        savePush(pushInfo, info, false);
    }

    /**
     * 保存推送内容
     *
     * @param pushInfo
     * @param info
     */
    public void savePush(ServicePushInfo pushInfo, ServiceInfo info, boolean isSend) {
        // Stores a push and its message rows, and skips the whole push when one with the same
        // pushId is already stored. After the push row exists, each message is linked to it and
        // given languageType 1 for MsgList, 2 for EnMsgList and 3 for JpMsgList. These are the
        // codes classifyServiceMessageInfo uses to split them back. The lists are cleared while
        // the message rows are created, then restored as new ArrayList copies.
        try {
            pushInfo.setSubscribe(info);
            pushInfo.setSend(isSend);
            ServicePushInfo queryServicePushInfo = new ServicePushDao(CommonApplication.getAppContext()).queryServiceMsgForPushId(pushInfo.getPushId());
            if (queryServicePushInfo != null) {
                // Duplicate pushId: nothing is stored and no ServiceSavePushEvent is posted.
                return;
            }
            new ServicePushDao(CommonApplication.getAppContext()).getDao().create(pushInfo);
            List<ServiceMessageInfo> msg = pushInfo.getMsgList();
            List<ServiceMessageInfo> enmsg = pushInfo.getEnMsgList();
            List<ServiceMessageInfo> jpMsg = pushInfo.getJpMsgList();
            pushInfo.setMsgList(null);
            pushInfo.setJpMsgList(null);
            pushInfo.setEnMsgList(null);
            if (msg != null) {
                for (int i = 0; i < msg.size(); i++) {
                    ServiceMessageInfo msginfo = msg.get(i);
                    msginfo.setServicePush(pushInfo);
                    msginfo.setLanguageType(1);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msginfo);
                }

                pushInfo.setMsgList(new ArrayList<>(msg));
            }

            if (enmsg != null) {
                for (int i = 0; i < enmsg.size(); i++) {
                    ServiceMessageInfo msginfo = enmsg.get(i);
                    msginfo.setServicePush(pushInfo);
                    msginfo.setLanguageType(2);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msginfo);
                }

                pushInfo.setEnMsgList(new ArrayList<>(enmsg));
            }

            if (jpMsg != null) {
                for (int i = 0; i < jpMsg.size(); i++) {
                    ServiceMessageInfo msgInfo = jpMsg.get(i);
                    msgInfo.setServicePush(pushInfo);
                    msgInfo.setLanguageType(3);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msgInfo);
                }

                pushInfo.setJpMsgList(new ArrayList<>(jpMsg));
            }
            // Posted only after every row is written, with the service's sid, title and icon. A
            // null info still gets the push and message rows stored, but this line then throws
            // into the catch and no event is posted.
            EventBus.getDefault().post(new ServiceSavePushEvent(pushInfo, info, info.getSid(), info.getTitle(), info.getIcon()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存推送内容
     *
     * @param pushInfo
     * @param sid
     */
    public void savePushFromSession(ServicePushInfo pushInfo, int sid) {
        // Stores a push against a stub ServiceInfo that carries only the sid. There is no pushId
        // duplicate check and no event. Message rows get the same language codes as in savePush.
        ServiceInfo info = new ServiceInfo();
        info.setSid(sid);
        try {
            pushInfo.setSubscribe(info);
            pushInfo.setSend(false);
            new ServicePushDao(CommonApplication.getAppContext()).getDao().create(pushInfo);
            List<ServiceMessageInfo> msg = pushInfo.getMsgList();
            List<ServiceMessageInfo> enmsg = pushInfo.getEnMsgList();
            List<ServiceMessageInfo> jpmsg = pushInfo.getJpMsgList();
            pushInfo.setMsgList(null);
            pushInfo.setEnMsgList(null);
            pushInfo.setJpMsgList(null);
            if (msg != null) {
                for (int i = 0; i < msg.size(); i++) {
                    ServiceMessageInfo msginfo = msg.get(i);
                    msginfo.setServicePush(pushInfo);
                    msginfo.setLanguageType(1);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msginfo);
                }

                pushInfo.setMsgList(new ArrayList<>(msg));
            }

            if (enmsg != null) {
                for (int i = 0; i < enmsg.size(); i++) {
                    ServiceMessageInfo msginfo = enmsg.get(i);
                    msginfo.setServicePush(pushInfo);
                    msginfo.setLanguageType(2);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msginfo);
                }

                pushInfo.setEnMsgList(new ArrayList<>(enmsg));
            }

            if (jpmsg != null) {
                for (int i = 0; i < jpmsg.size(); i++) {
                    ServiceMessageInfo msgInfo = jpmsg.get(i);
                    msgInfo.setServicePush(pushInfo);
                    msgInfo.setLanguageType(3);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msgInfo);
                }

                pushInfo.setJpMsgList(new ArrayList<>(jpmsg));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public Observable<Result<ServiceSearchResult>> getServiceForName(String name, int pageindex, int pageSize) {
        // Returned without subscribing and without schedulers, so the caller chooses the threads.
        // Only Retry is applied.
        return getSnRestClient().getServiceForName(name, pageindex, pageSize)
                .compose(new Retry<Result<ServiceSearchResult>>());
    }

    /**
     * When a push arrives for a sid with no local service row, fetches that service from the
     * server and inserts it with its pinyin letter. Sids that are already stored need nothing. The
     * handler runs on an EventBus background thread, so the blocking query stays off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRecPush(ServiceRecPushEvent event) {
        int sid = event.sid;
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().where().eq("sid", sid).queryForFirst();
            if (serviceInfo == null) {
                getSnRestClient().getServiceById(sid + "")
                        .subscribeOn(Schedulers.io())
                        .compose(new Retry<>())
                        .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                            @Override
                            public void onSuccess(Result<ServiceInfo> result) throws Exception {
                                ServiceInfo serviceInfo = result.getData();
                                if (serviceInfo != null) {
                                    serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                }

                                try {
                                    new ServiceDao(CommonApplication.getAppContext()).getDao().create(serviceInfo);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Failures are ignored. The next push for the same sid finds no row
                            // again and retries the fetch.
                            @Override
                            public void onFailed(Throwable t) {

                            }
                        });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the block and deleted flags from the event onto the stored row and updates it. The
     * stored row is used without a null check, so it is expected to exist.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRemoveService(ServiceDisableEvent event) {
        int sid = event.getServiceInfo().getSid();
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
            serviceInfo.setIsBlock(event.getServiceInfo().getIsBlock());
            serviceInfo.setIsDeleted(event.getServiceInfo().getIsDeleted());
            new ServiceDao(CommonApplication.getAppContext()).getDao().update(serviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Decides on the main thread how to open a tapped message. Messages with openType 1 or 4 and
     * above, or with openType=1 in the jump URL, are ignored here. Live-stream pushes start the
     * live activity. Messages with a widget identifier open the conference, the native schedule or
     * the widget web view. Otherwise msgType 1 builds the detail URL, msgType 2 calls
     * serviceNotify, and any jump URL goes to handleJumpUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentEvent event) {
        final ServiceMessageInfo info = event.getInfo();
        final ServiceInfo serviceInfo = event.getServiceInfo();
        if (info != null) {
            if (info.getOpenType() == 1) {
                return;
            } else if (info.getOpenType() >= 4) {
                return;
            } else if (info.getJumpUrl() != null && info.getJumpUrl().contains("openType=1")) {
                return;
            } else if (event.getPushInfo() != null && TextUtils.equals(event.getPushInfo().getSourceType(), "MideaLiveStream")) {
                try {
                    JSONObject jsonObject = new JSONObject(info.getExtras());
                    String liveId = jsonObject.optString("liveId");
                    startLive(liveId);
                    return;
                } catch (JSONException e) {
                    MLog.e(e);
                }

                return;
            }

            // A non-empty widget identifier takes precedence over msgType and jumpUrl. Every
            // branch returns after starting its screen.
            if (!TextUtils.isEmpty(info.getMc_widget_identifier())) {
                if (TextUtils.equals(info.getMc_widget_identifier(), MODULE_CONFERENCE)) {
                    Intent intent = new Intent();
                    // The activity is started by class name through an explicit component, so the
                    // class must exist in this package. NEW_TASK is required because the
                    // application context, not an activity, starts it.
                    intent.setComponent(new ComponentName(CommonApplication.getAppContext(), "com.branoro.videoconference.activity.VideoConferenceActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonApplication.getAppContext().startActivity(intent);
                } else if (TextUtils.equals(info.getMc_widget_identifier(), MODULE_NATIVE_SCHEDULE)) {
                    gotoNativeScheduleInfo(info);
                } else {
                    gotoWebView(info);
                }

                return;
            }

            // Only msgType 1 and 2 are handled. Other types go straight to the jumpUrl check with
            // whatever URL the message already carries.
            switch (info.getMsgType()) {
                case 1:
                    // The token, id, base_appkey, sid and pushId parameters are updated without
                    // URL encoding and snoVersion=v4 is appended. For example, msgId 12 and pushId
                    // 40 give id=12 and pushId=40 on the detail URL.
                    String url = service_imgtext_detail_url;
                    try {
                        URLParser parser = new URLParser(url);
                        parser.updateParamsWithOutEncode("token", CommonApplication.getAppContext().getAccessToken());
                        parser.updateParamsWithOutEncode("id", info.getMsgId() + "");
                        parser.updateParamsWithOutEncode("base_appkey", base_appkey);
                        // The sid of the event's service is preferred over the message's own sid.
                        if (serviceInfo != null) {
                            parser.updateParamsWithOutEncode("sid", serviceInfo.getSid() + "");
                        } else {
                            parser.updateParamsWithOutEncode("sid", info.getSid() + "");
                        }

                        parser.updateParamsWithOutEncode("pushId", info.getPushId() + "");
                        parser.addParam("snoVersion", "v4");
                        url = parser.toStringWithOutEncode();
                        // the full URL carries the access token, so only the base URL is logged
                        MLog.i("图文URL:" + service_imgtext_detail_url);
                        // Overwrites the message's jump URL so the shared handleJumpUrl path below
                        // opens it. A malformed base URL leaves the old jump URL in place.
                        info.setJumpUrl(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2://服务通知
                    // Service notices need the service. Without it this type does nothing, and the
                    // jumpUrl check below still runs.
                    if (serviceInfo == null) {
                        break;
                    }
                    MLog.e("进入服务通知title=" + serviceInfo.getTitle() + ";sid=" + serviceInfo.getSid());
                    if (!TextUtils.isEmpty(serviceInfo.getTitle()) && !TextUtils.isEmpty(serviceInfo.getSid() + "")) {
                        serviceNotify(serviceInfo.getTitle(), serviceInfo.getSid() + "");
                    }

                    break;
            }

            if (TextUtils.isEmpty(info.getJumpUrl())) {
                return;
            }

            // The page title is the service name when known, otherwise the message title. The
            // message title is also passed as defaultTitle.
            String title = info.getTitle();
            if (serviceInfo != null) {
                title = serviceInfo.getTitle();
            }

            handleJumpUrl(serviceInfo, title, info.getJumpUrl(), info.getShareRange(), info.getSummary(), info.getImgurlS(), info.getTitle());
        }
    }

    private void serviceNotify(String serviceName, String sid) {

    }

    /**
     * Widget identifiers matched by the open-content handler. Any other identifier goes to
     * gotoWebView.
     */
    public static final String MODULE_CONFERENCE = "com.branoro.mission.videoConference";
    public static final String MODULE_NATIVE_SCHEDULE = "com.branoro.mission.schedule";

    /**
     * 跳转日程模块
     *
     * @param info
     */
    private void gotoNativeScheduleInfo(ServiceMessageInfo info) {
        // Parses extras with Gson and chooses a screen by calendarType. 0 starts
        // ScheduleEditInfoActivity with userId and calendarId. 1 starts MeetingEditInfoActivity
        // with the same extras. 2 starts ScheduleActivity, passing the user id under the key uid.
        // extras must contain calendarType and userId, because get returns null for a missing key
        // and the conversion then throws.
        String extras = info.getExtras();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(extras, JsonObject.class);
        int calendarType = jsonObject.get("calendarType").getAsInt();
        String userId = jsonObject.get("userId").getAsString();
        String clazz = null;
        Intent intent = new Intent();
        if (calendarType == 0) {
            clazz = "com.branoro.schedule.activity.ScheduleEditInfoActivity";
            int calendarId = jsonObject.get("calendarId").getAsInt();
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 1) {
            clazz = "com.branoro.schedule.activity.MeetingEditInfoActivity";
            int calendarId = jsonObject.get("calendarId").getAsInt();
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 2) {
            clazz = "com.branoro.schedule.activity.ScheduleActivity";
            intent.putExtra("uid", userId);
        }

        intent.setComponent(new ComponentName(CommonApplication.getAppContext(), clazz));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonApplication.getAppContext().startActivity(intent);
    }

    public void startLive(String liveId) {
        // Started by an implicit action made of the package name plus .LiveAVActivity, so some
        // activity in the app must declare that action. NEW_TASK is needed because the application
        // context starts it.
        Intent intent = new Intent(CommonApplication.getAppContext().getPackageName() + ".LiveAVActivity");
        intent.putExtra("liveId", liveId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CommonApplication.getAppContext().startActivity(intent);
    }

    /**
     * Empty URLs get a toast and stop. URLs without the widget marker get the username parameter
     * set to the last uid and open in the shared web view with share data. URLs with the marker
     * open the widget named after the marker.
     */
    public void handleJumpUrl(ServiceInfo serviceInfo, String serviceNoName, String url, int shareRange, String content, String imgUrl, String defaultTitle) {
        if (TextUtils.isEmpty(url)) {

            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(R.string.mc_url_cant_be_null);

            return;
        }

        if (TextUtils.isEmpty(url) || !url.contains("mc_widget_identifier=")) {
            try {
                URLParser urlParser = new URLParser(url);
                urlParser.updateParams("username", CommonApplication.getAppContext().getLastUid());
                // One public article host keeps the encoded form from toString, and every other
                // host uses the unencoded form. A parse failure leaves the URL unchanged, and it
                // is still opened.
                if (urlParser.getHost().toLowerCase().equals("mp.weixin.qq.com")) {
                    url = urlParser.toString();
                } else {
                    url = urlParser.toStringWithOutEncode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            WebHelper.intent(CommonApplication.getAppContext())
                    .url(url)
                    .shareFlag(true)
                    .title(serviceNoName)
                    .from(From.WEB)
                    .imageUrl(imgUrl)
                    .sid(serviceInfo != null ? serviceInfo.getSid() : null)
                    .content(content)
                    .defTitle(defaultTitle)
                    .shareRange(shareRange)
                    .userAgent(UserAgentType.ServiceNo)
                    .start();
        } else {
            String identifier = url.substring(url.indexOf(pre) + pre.length());
            WebHelper.Builder builder = WebHelper.intent(CommonApplication.getAppContext());
            builder.from(From.MAIN);
            if (identifier != null) {
                builder.identifier(identifier);
            }
            builder.userAgent(UserAgentType.ServiceNo);
            builder.start();
        }
    }

    /**
     * The same lookup as fetchSubscribeLocal, except that errors only print a stack trace. Returns
     * null when the query throws.
     */
    public ServiceInfo getServiceNo(Integer serviceNoId) {
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = new ServiceDao(CommonApplication.getAppContext()).queryForSid(serviceNoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceInfo;
    }

    public List<ServiceInfo> getAllServiceNoIds() {
        List<ServiceInfo> serviceInfos = null;
        try {
            // Only the id column is selected, so the returned objects carry nothing else. Returns
            // null when the query throws.
            serviceInfos = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().selectColumns("id").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceInfos;
    }

    /**
     * Empties the message, push and menu tables with raw SQL and keeps the service table. The
     * statements run in that order, so a failure skips the remaining deletes.
     */
    public void clearData() {
        try {
            SQLiteDatabase db = ServiceDatabaseHelper.getHelper(CommonApplication.getAppContext()).getWritableDatabase();
            db.execSQL("DELETE FROM ServiceMessageTable;");
            db.execSQL("DELETE FROM ServicePushInfo;");
            db.execSQL("DELETE FROM ServiceMenuTable;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ServicePushInfo queryLatestPushInfo(int sid) throws SQLException {
        // Delegates to the push DAO. An SQLException reaches the caller.
        return new ServicePushDao(CommonApplication.getAppContext()).queryLatest(sid);
    }

    /**
     * 创建空的会话消息
     *
     * @param sid
     * @return
     * @throws SQLException
     */
    public ServicePushInfo createEmptyPushInfo(int sid) throws SQLException {
        // Builds an unsaved placeholder push with empty text content, marked as sent, and links it
        // to whatever queryForSid returns.
        ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
        ServicePushInfo push = new ServicePushInfo();
        push.setSubscribe(serviceInfo);
        push.setContent("");
        push.setPushType("text");
        push.setSend(true);
        return push;
    }

    /**
     * Stores a text push for a locally known sid through savePush and returns it. Returns null
     * when the sid has no local row or anything throws. The push object is returned even if
     * savePush skipped it as a duplicate pushId.
     */
    public ServicePushInfo saveText(int sid, boolean isSend, @Nullable String content) {
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
            if (serviceInfo != null) {
                ServicePushInfo push = new ServicePushInfo();
                push.setSubscribe(serviceInfo);
                push.setContent(content);
                push.setPushType("text");
                push.setSend(isSend);
                savePush(push, serviceInfo, isSend);
                return push;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NotNull
    public static int updateReadState(Integer pushId, boolean isRead) {
        int result = 0;
        if (pushId.intValue() > 0) {
            try {
                UpdateBuilder updateBuilder = new ServicePushDao(CommonApplication.getAppContext()).getDao().updateBuilder();
                updateBuilder.updateColumnValue("isRead", Boolean.valueOf(isRead));
                updateBuilder.where().eq("pid", pushId);
                result = updateBuilder.update();
                MLog.i("updatePushReadState result = " + result);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Splits the stored message collection into the three lists by languageType 1, 2 and 3,
     * creating each list when it is absent. It iterates a copy, so iterator.remove changes only
     * that copy and never the collection. Other language types are left out, and calling it twice
     * on the same push appends the messages again.
     */
    public static void classifyServiceMessageInfo(ServicePushInfo info) {
        if (info.getMsgCollection() != null) {
            Iterator<ServiceMessageInfo> iterator = new ArrayList<>(info.getMsgCollection()).iterator();
            while (iterator.hasNext()) {
                ServiceMessageInfo nextInfo = iterator.next();
                if (nextInfo.getLanguageType() == 1) {
                    List<ServiceMessageInfo> msgList = info.getMsgList();
                    if (msgList == null) {
                        msgList = new ArrayList<>();
                        info.setMsgList(msgList);
                    }
                    msgList.add(nextInfo);
                    iterator.remove();
                } else if (nextInfo.getLanguageType() == 2) {
                    List<ServiceMessageInfo> enMsgList = info.getEnMsgList();
                    if (enMsgList == null) {
                        enMsgList = new ArrayList<>();
                        info.setEnMsgList(enMsgList);
                    }

                    enMsgList.add(nextInfo);
                    iterator.remove();
                } else if (nextInfo.getLanguageType() == 3) {
                    List<ServiceMessageInfo> jpMsgList = info.getJpMsgList();
                    if (jpMsgList == null) {
                        jpMsgList = new ArrayList<>();
                        info.setJpMsgList(jpMsgList);
                    }

                    jpMsgList.add(nextInfo);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts unread pushes of type local_todo or emailnotify whose sid is among the given ids. Any
     * failure returns 0.
     */
    public int getTodoUnread(String... serviceNoIds) {
        ServicePushDao pushDao = new ServicePushDao(CommonApplication.getAppContext());

        List<Integer> ids = new ArrayList<>();
        for (String serviceNoId : serviceNoIds) {
            try {
                // Ids may carry a service_no_ prefix, so service_no_12 gives 12. Ids that do not
                // parse are skipped.
                ids.add(Integer.parseInt(serviceNoId.replace("service_no_", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            QueryBuilder<ServicePushInfo, Integer> builder = pushDao.getDao().queryBuilder();
            Where<ServicePushInfo, Integer> pushWhere = builder.where();
            // In ORMLite's where chain, or(...) groups the two type tests and each and() joins the
            // next test. The result is (type local_todo or emailnotify) and isRead false and sid
            // in ids.
            long count = pushWhere.or(pushWhere.eq("pushType", "local_todo"), pushWhere.eq("pushType", "emailnotify"))
                    .and()
                    .eq("isRead", false)
                    .and()
                    .in("sid", ids).countOf();
            MLog.i("获取服务号todo数量:" + count + ",sids:" + new Gson().toJson(serviceNoIds));
            return (int) count;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("获取服务号todo数量失败");
            return 0;
        }
    }

    /**
     * Runs only when both extras and the widget identifier are present. The router value, followed
     * by '?', starts the route. Every other non-empty key=value pair is appended without encoding
     * and joined with '&'. For example, router /a with id 5 gives /a?id=5. Pair order follows
     * JSONObject key iteration.
     */
    private void gotoWebView(ServiceMessageInfo info) {
        if (!TextUtils.isEmpty(info.getExtras())
                && !TextUtils.isEmpty(info.getMc_widget_identifier())) {//存在原生跳转和拼接URL
            try {
                JSONObject jsonObject = new JSONObject(info.getExtras());
                Iterator<String> iterator = jsonObject.keys();
                String router = "";
                StringBuilder params = new StringBuilder();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = jsonObject.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            if (TextUtils.equals(key, "router")) {
                                // With no router key, reactUrl is just the joined parameters, with
                                // no leading '?'.
                                router = jsonObject.optString(key) + "?";
                            } else {
                                params.append(key)
                                        .append("=")
                                        .append(value)
                                        .append("&");
                            }
                        }

                    }
                }
                // drop the trailing "&"
                String reactUrl = router + (params.length() > 0 ? params.substring(0, params.length() - 1) : "");
                String identifier = "";
                // identifier starts empty, so the stored ccs_identify preference is read first.
                // The message's own identifier is used only when no preference value is stored.
                if (TextUtils.isEmpty(identifier)) {
                    SharedPreferences sharedPreferences = CommonApplication.getAppContext().getSharedPreferences("ccs_pref", Context.MODE_PRIVATE);
                    identifier = sharedPreferences.getString("ccs_identify", null);
                }

                if (TextUtils.isEmpty(identifier)) {
                    identifier = info.getMc_widget_identifier();
                }

                // Opens with the AppStore user agent and the chain-work flag, unlike
                // handleJumpUrl, which uses the ServiceNo agent.
                WebHelper.intent(CommonApplication.getAppContext())
                        .identifier(identifier)
                        .content(reactUrl)
                        .from(From.MAIN)
                        .isFromChainWork(true)
                        .userAgent(UserAgentType.AppStore)
                        .start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
