/*
 * Sends the account and password last stored by MucSdk to the login endpoint and, on success,
 * opens a web page and closes the calling activity. On failure it logs out and returns the user to
 * the login screen. getCookie makes only the login call and opens a fixed identifier, while
 * cookieAndH5 zips the login call with a widget request and opens the identifier of the first
 * module it finds. Both store the login content as JSON in ProjectExtra, and getRequestBody builds
 * the JSON body for both calls.
 */
package com.branoro.cookie;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.GetWidgets;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetWork {

  //获取cookie
  public static void getCookie(final Activity context) {

    // The credentials are wrapped in a DataModel inside a RequestEntity and serialized to JSON by
    // getRequestBody.
    String account = MucSdk.getInstance().lastAccount();
    String password = MucSdk.getInstance().lastPassword();

    DataModel dataModel = new DataModel();
    dataModel.setLoginId(account);
    dataModel.setPassword(password);

    // A new client is built on every call. Results are delivered on the main thread, so the toast
    // and activity calls below run there.
    SUCNetWork.getInstance().provideMcClient(ConnectApplication.getAppContext(), new MapRestInterceptor())
        .getCookie(getRequestBody(new RequestEntity(dataModel)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<SUCResult>() {
          @Override public void onSubscribe(Disposable d) {

          }

          @Override public void onNext(SUCResult result) {
            // Both the success flag and code 200 are required, so a success flag with code 500
            // still takes the failure branch.
            if (result.isSuccess() && result.getCode() == 200) {
              // The response content is stored as a JSON string in ProjectExtra, replacing any
              // earlier value.
              ProjectExtra.getInstance().setSucContent(new Gson().toJson(result.getContent()));
              //跳转到h5
              WebHelper.intent(context)
                  .identifier("com.branoro.msd.wholesaleMall")
                  .from(From.MAIN)
                  .userAgent(UserAgentType.AppStore)
                  .updateCheck(true)
                  .start();
              context.finish();
            } else {
              ToastUtils.showShort(context, "登录失败，请联系管理员");
              MucSdk.getInstance().logout();
              // When the caller already is the login screen it stays open, so no second login
              // screen is started on top of it.
              if (context instanceof LoginActivity) {
                return;
              }
              context.startActivity(new Intent(context, LoginActivity.class));
              context.finish();
            }
          }

          // A network or parsing error only shows the toast; unlike a failed result, it neither
          // logs out nor leaves the current activity.
          @Override public void onError(Throwable e) {
            ToastUtils.showShort(context, "登录失败，请联系管理员");
          }

          @Override public void onComplete() {

          }
        });
  }

  /**
   * Serializes any object with Gson and wraps the text as a UTF-8 JSON body; for a RequestEntity
   * holding a DataModel this is the login payload.
   */
  public static RequestBody getRequestBody(Object obj) {
    String strEntity = new Gson().toJson(obj);
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
  }

  /**
   * 跳转H5，需要请求两个接口数据（1、Identifier  2、 Cookie)
   */
  public static void cookieAndH5(final Activity context) {
    String account = MucSdk.getInstance().lastAccount();
    String password = MucSdk.getInstance().lastPassword();

    DataModel dataModel = new DataModel();
    dataModel.setLoginId(account);
    dataModel.setPassword(password);
    // zip waits for one emission from each request and calls the combiner once with the pair; if
    // either request errors, the combiner is skipped and the error consumer below runs instead.
    Observable
        .zip(MapSDK.provideMapRestClient(context).getWidgetsV5(),
            SUCNetWork.getInstance().provideMcClient(ConnectApplication.getAppContext(), new MapRestInterceptor())
                .getCookie(getRequestBody(new RequestEntity(dataModel))),
            new BiFunction<Result<GetWidgets>, SUCResult, Boolean>() {
              // Runs off the main thread. The cookie result is checked first, so its content is
              // saved even when a widget check below returns false early.
              @Override public Boolean apply(Result<GetWidgets> result, SUCResult sucResult) throws Exception {
                boolean cookieSuccess = false;
                boolean h5Success = false;
                if (sucResult.isSuccess()) {
                  if (sucResult.getCode() == 200) {
                    cookieSuccess = true;
                    ProjectExtra.getInstance().setSucContent(new Gson().toJson(sucResult.getContent()));
                  }
                }

                // Each missing link (failed result, no data, empty category list, empty module
                // list, null module or empty identifier) returns false, which the subscriber
                // treats as a failed login.
                if (!result.isSuccess()) {
                  return false;
                }
                GetWidgets getWidgets = result.getData();
                if (getWidgets == null) {
                  return false;
                }
                List<CategoryInfo> infos = getWidgets.getCategories();
                if (infos == null || infos.size() <= 0) {
                  return false;
                }
                // Only the first module of the first category is used; any others are ignored.
                List<ModuleInfo> moduleInfos = infos.get(0).getModules();
                if (moduleInfos == null || moduleInfos.size() <= 0) {
                  return false;
                }
                ModuleInfo moduleInfo = moduleInfos.get(0);
                if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getIdentifier())) {
                  return false;
                }
                // The identifier is stored before the cookie outcome is combined, so it is set
                // even when the returned value ends up false.
                DataManager.getInstance().setIndetifier(moduleInfo.getIdentifier());
                h5Success = true;

                // True only when the login returned success with code 200 and an identifier was
                // found; for example, code 401 with a valid module still gives false.
                return cookieSuccess && h5Success;
              }
            }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override public void accept(Boolean success) throws Exception {
            if (!success) {
              ToastUtils.showShort(context, "登录失败，请联系管理员");
              MucSdk.getInstance().logout();
              if (context instanceof LoginActivity) {
                return;
              }
              context.startActivity(new Intent(context,LoginActivity.class));
              context.finish();
            } else {
              // Reads the identifier the combiner stored; it is non-empty here because success
              // requires that step to have run.
              String id = DataManager.getInstance().getIndetifier();
              WebHelper.intent(context)
                  .identifier(id)
                  .from(From.MAIN)
                  .userAgent(UserAgentType.AppStore)
                  .updateCheck(true)
                  .start();
              context.finish();
            }
          }
        }, new Consumer<Throwable>() {
          // Unlike getCookie's onError, an error here is logged and then handled like a failed
          // login, including logout.
          @Override public void accept(Throwable throwable) throws Exception {
            MLog.e(throwable);
            ToastUtils.showShort(context, "登录失败，请联系管理员");
            MucSdk.getInstance().logout();
            if (context instanceof LoginActivity) {
              return;
            }
            context.startActivity(new Intent(context,LoginActivity.class));
            context.finish();
          }
        });
  }
}
