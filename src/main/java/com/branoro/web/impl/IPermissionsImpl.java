package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IPermissions;
import com.branoro.web.cb.IPermissionCallback;
import com.drarezo.log.MLog;

/**
 * AIDL stub that asks for runtime permissions for a page in another process, in the main process
 * (RxPermissionsUtils), and tells the page's callback whether all were granted.
 */
public class IPermissionsImpl extends IPermissions.Stub {
    @Override
    public void request(String[] permissions, final IPermissionCallback callback) throws RemoteException {
        RxPermissionsUtils.request(CommonApplication.getApp(), permissions).subscribe(granted -> {
            try {
                callback.onResult(granted);
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }, throwable -> {
            MLog.e(throwable);
            try {
                callback.onResult(false);
            } catch (RemoteException e) {
                MLog.e(e);
            }
        });
    }
}
