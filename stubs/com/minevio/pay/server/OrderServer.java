/* Stand-in for the pay SDK's order and red-packet server (a billing server, not rebuilt): an order
 * is not paid (status "0") unless a test sets its status, and a red packet is sent only for a url
 * that a test marked paid. A host (a test's local web server, which the build setting PAY_API
 * points at) hands it each request's URL. */
package com.minevio.pay.server;

import com.google.gson.Gson;
import com.minevio.pay.activity.Result;
import com.minevio.pay.bean.OrderBena;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class OrderServer {
    private final Map<String, String> status = new ConcurrentHashMap<>();
    private final Set<String> paidRedpacks = ConcurrentHashMap.newKeySet();

    /** Tests only: the order's status from now on ("201" paid, "8" paying). */
    public void setStatus(String tokenId, String status) {
        this.status.put(tokenId, status);
    }

    /** Tests only: the order behind this red-packet url counts as paid. */
    public void markRedpackPaid(String url) {
        paidRedpacks.add(url);
    }

    /** The reply (an order or a Result as JSON) to GET .../queryOrder or .../wxRedpack; null for another path. */
    public String handle(HttpUrl url) {
        String path = url.encodedPath();
        if (path.endsWith("/queryOrder")) {
            return new Gson().toJson(queryOrder(url.queryParameter("tokenId"), url.queryParameter("mchId")));
        } else if (path.endsWith("/wxRedpack")) {
            return new Gson().toJson(wxRedpack(url.queryParameter("url")));
        }
        return null;
    }

    private OrderBena queryOrder(String tokenId, String mchId) {
        OrderBena order = new OrderBena();
        order.setTokenId(tokenId);
        order.setMchId(mchId);
        String status = this.status.get(tokenId);
        order.setStatus(status == null ? "0" : status);
        return order;
    }

    private Result wxRedpack(String url) {
        Result result = new Result();
        if (paidRedpacks.contains(url)) {
            result.setStatus("success");
            result.setMessage("红包已发放");
        } else {
            result.setStatus("fail");
            result.setMessage("订单未支付，不能发放红包");
        }
        return result;
    }
}
