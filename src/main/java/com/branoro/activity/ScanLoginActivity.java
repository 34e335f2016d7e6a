/*
 * Confirms or cancels a QR-code login identified by the uuid extra. onCreate builds the REST
 * client, then qrcodeRequest exchanges the uuid for a token, and the login and cancel buttons send
 * the uuid and token back. Each call shows the loading dialog, runs on io, then hides the dialog
 * and toasts on the main thread. A failed token request closes the screen, cancel closes it in
 * every outcome, and login closes it only on success.
 */
package com.branoro.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.http.core.HttpClientFactory;

import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.ccs.R;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MasScanLoginClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class ScanLoginActivity extends McBaseActivity {

    /**
     * Comes from the intent and is sent with every request.
     */
    private String uuid;
    /**
     * Null until qrcodeRequest succeeds, so a login or cancel sent before then carries a null
     * token.
     */
    private String token;

    private MasScanLoginClient masScanLoginClient;

    /**
     * Only qrcodeRequest's subscription is added here, and it is disposed in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mas_scan_login);
        uuid = getIntent().getStringExtra("uuid");
        ButterKnife.bind(this);
        setToolbarTitle(R.string.scan_login_title);
        initClient();
        qrcodeRequest();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @OnClick(R.id.btn_mas_scan_login)
    public void clickLogin() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("token", token);
        showLoading();
        // doOnError hides the dialog and toasts, and the empty error consumer in subscribe then
        // absorbs the error; a non-success result toasts the server message or the fallback text
        // and keeps the screen open.
        masScanLoginClient.qrcodeLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(getContext(), R.string.scan_login_request_failed);
                })
                .subscribe(masResult -> {
                    hideTipsDialog();
                    if (masResult != null && masResult.isSuccess()) {
                        ToastUtils.showShort(getContext(), R.string.scan_login_grant_success);
                        finish();
                    } else {
                        ToastUtils.showShort(getContext(), masResult != null ? masResult.getMsg() : getString(R.string.scan_login_request_failed));
                    }
                }, throwable -> { });
    }

    @OnClick(R.id.btn_mas_scan_login_cancel)
    public void clickLoginCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("token", token);
        showLoading();
        masScanLoginClient.qrcodeCancel(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(getContext(), R.string.scan_login_request_failed);
                    finish();
                })
                .subscribe(masResult -> {
                    hideTipsDialog();
                    // Failures show the server message or fallback text, but the screen closes in
                    // every case.
                    if (masResult == null || !masResult.isSuccess()) {
                        ToastUtils.showShort(getContext(), masResult != null ? masResult.getMsg() : getString(R.string.scan_login_request_failed));
                    }
                    finish();
                }, throwable -> { });
    }

    private void qrcodeRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        showLoading();
        // On success the token from the result data is kept for login and cancel; otherwise the
        // screen closes, because neither button can work without it.
        disposables.add(masScanLoginClient.qrcodeRequest(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(getContext(), R.string.scan_login_request_failed);
                    finish();
                })
                .subscribe(masResult -> {
                    hideTipsDialog();
                    if (masResult != null && masResult.isSuccess()) {
                        token = masResult.getData().getToken();
                    } else {
                        ToastUtils.showShort(getContext(), masResult != null ? masResult.getMsg() : getString(R.string.scan_login_request_failed));
                        finish();
                    }
                }, throwable -> { }));
    }

    /**
     * Both interceptors are added as network interceptors for every request, and the base URL
     * comes from the build configuration.
     */
    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor());
        masScanLoginClient = new HttpClientFactory.Builder()
                .okHttpClientBuilder(builder)
                .url(BuildConfigHelper.Companion.masScanLoginUrl())
                .build(MasScanLoginClient.class);
    }
}
