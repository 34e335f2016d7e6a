/* Stand-in for the pay SDK's order and red-packet server (a billing server, not rebuilt): an order
 * is not paid (status "0") unless a test sets its status, and a red packet is sent only for a url
 * that a test marked paid. */
package com.minevio.pay.server;

import com.minevio.pay.activity.Result;
import com.minevio.pay.bean.OrderBena;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OrderServer {
    private static final Map<String, String> STATUS = new ConcurrentHashMap<>();
    private static final Set<String> PAID_REDPACKS = ConcurrentHashMap.newKeySet();

    /** Tests only: the order's status from now on ("201" paid, "8" paying). */
    public static void setStatus(String tokenId, String status) {
        STATUS.put(tokenId, status);
    }

    /** Tests only: the order behind this red-packet url counts as paid. */
    public static void markRedpackPaid(String url) {
        PAID_REDPACKS.add(url);
    }

    public static OrderBena queryOrder(String tokenId, String mchId) {
        OrderBena order = new OrderBena();
        order.setTokenId(tokenId);
        order.setMchId(mchId);
        String status = STATUS.get(tokenId);
        order.setStatus(status == null ? "0" : status);
        return order;
    }

    public static Result wxRedpack(String url) {
        Result result = new Result();
        if (PAID_REDPACKS.contains(url)) {
            result.setStatus("success");
            result.setMessage("红包已发放");
        } else {
            result.setStatus("fail");
            result.setMessage("订单未支付，不能发放红包");
        }
        return result;
    }
}
