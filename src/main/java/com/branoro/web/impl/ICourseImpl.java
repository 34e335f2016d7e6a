/*
 * Serves the ICourse binder; its single call, destroy, forwards to the static DownloadBean.destroy
 * in this process.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.course.bean.DownloadBean;
import com.branoro.web.ICourse;

public class ICourseImpl extends ICourse.Stub {

    @Override
    public void destroy() throws RemoteException {
        DownloadBean.destroy();
    }
}
