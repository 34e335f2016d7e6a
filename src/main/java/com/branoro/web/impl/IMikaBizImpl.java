package com.branoro.web.impl;

import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.web.IMikaBiz;
import com.drarezo.http.result.Result;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The main process's side of IMikaBiz: runs a page's Mika template on the app host; a refusal fails the call. */
public class IMikaBizImpl extends IMikaBiz.Stub {

    @Override
    public void invokeTemplate(String json) {
        Result<Object> result = ServiceBean.getInstance().getMikaClient()
                .invokeTemplate(RequestBody.create(MediaType.get("application/json"), json)).blockingFirst();
        if (!result.isSuccess()) {
            throw new IllegalStateException(result.getMsg());
        }
    }
}
