package com.branoro.commonui.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A wallet page for the web container: its url, the request method (get or post) and, for post, the
 * form parameters.
 */
public class H5WalletInfo implements Serializable {
    private String url;
    private String method;
    private String params;

    public H5WalletInfo() {
    }

    /** From {"url", "method", "params"}. */
    public H5WalletInfo(JSONObject info) {
        url = info.optString("url");
        method = info.optString("method");
        params = info.optString("params");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public boolean isGetRequest() {
        return !"post".equalsIgnoreCase(method);
    }
}
