/*
 * Base plugin that lets a subclass bundle child plugins under one Cordova service and offers a
 * helper for runtime permission requests. initialize gives each child from attachSubPluginList
 * this plugin's service name, Cordova interface, web view and preferences. execute offers each
 * action to the children in list order and stops at the first one that accepts it, and onDestroy
 * passes destruction on to every child. The list is fetched once, in initialize, so a subclass
 * must be able to build it by then.
 */
package com.branoro.web.plugin;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.branoro.fragment.PermissionSettingDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

public class PermissionPlugin extends CordovaPlugin {

    /**
     * Null when the subclass attaches no children, and each loop checks for that.
     */
    private List<CordovaPlugin> pluginList;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        pluginList = attachSubPluginList();
        if (pluginList != null) {
            for (CordovaPlugin plugin : pluginList) {
                // Because privateInitialize is given this plugin's service name, the children
                // answer under it.
                plugin.privateInitialize(getServiceName(), cordova, webView, preferences);
            }
        }
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        if (pluginList != null) {
            for (CordovaPlugin plugin : pluginList) {
                // Children get the raw argument string and parse it themselves; the first child to
                // return true handles the action, and later children never see it.
                if (plugin.execute(action, rawArgs, callbackContext)) {
                    return true;
                }
            }
        }
        return super.execute(action, rawArgs, callbackContext);
    }


    /**
     * Emits one Boolean for the whole set, which is true only when all permissions are granted. On
     * false, it finds the first permission that is denied and whose rationale Android would not
     * show, the state left after "don't ask again", and opens PermissionSettingDialog for it. The
     * Boolean still passes downstream unchanged.
     */
    protected Observable<Boolean> requestPermissions(final String... permissions) {
        return Observable.just(permissions)
                .subscribeOn(AndroidSchedulers.mainThread())
                .concatMap(strings -> new RxPermissions(cordova.getActivity()).request(permissions))
                .doOnNext(granted -> {
                    if (!granted) {
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(cordova.getActivity(), permission) == PackageManager.PERMISSION_DENIED
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission)) {
                                new PermissionSettingDialog().showDialog(cordova.getActivity().getSupportFragmentManager(), permission);
                                // Shows at most one dialog per request, even when several
                                // permissions are blocked.
                                return;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pluginList != null) {
            for (CordovaPlugin plugin : pluginList) {
                plugin.onDestroy();
            }
        }
    }

    @Nullable
    protected List<CordovaPlugin> attachSubPluginList() {
        // By default there are no children; a subclass overrides this to return its plugins.
        return null;
    }
}
