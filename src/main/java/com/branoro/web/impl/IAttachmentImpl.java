/*
 * Serves the IAttachment binder by passing each call to the AttachmentBean singleton created from
 * the application. Downloads therefore run in this process, and remote clients follow them by
 * numeric download id.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.bean.AttachmentBean;
import com.branoro.web.IAttachment;

public class IAttachmentImpl extends IAttachment.Stub {
    @Override
    public void downloadFile(String url, String fileName, String fileType) throws RemoteException {
        // Takes the URL, name and type as separate fields.
        AttachmentBean.getInstance(CommonApplication.getApp()).downloadFile(url, fileName, fileType);
    }

    @Override
    public void downloadFile1(String json) throws RemoteException {
        // Takes one JSON string instead; AttachmentBean parses it.
        AttachmentBean.getInstance(CommonApplication.getApp()).downloadFile(json);
    }

    /**
     * 用于客户端查询下载任务是否存在
     * @param id 表示下载任务的id
     * @return 返回id对应的下载任务是否存在
     * @throws RemoteException
     */
    @Override
    public boolean isValidDownloadId(long id) throws RemoteException {
        return AttachmentBean.getInstance(CommonApplication.getApp()).isValidDownloadId(id);
    }

    /**
     * 触发下载任务状态改变时调用的回调接口
     * @param id 表示下载任务的id
     * @throws RemoteException
     */
    @Override
    public void queryDownloadStatus(long id) throws RemoteException {
        AttachmentBean.getInstance(CommonApplication.getApp()).queryDownloadStatus(id);
    }
}
