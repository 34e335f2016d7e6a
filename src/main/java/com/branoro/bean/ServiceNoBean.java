/*
 * Turns service-account push payloads into ServicePushInfo objects. The payload arrives either in
 * an IM message body or in a system push's extras. All three parsers read the same JSON shape:
 * top-level msgType, pushId and sid, plus a data object (or a string holding one) with source,
 * time, localized content and localized message lists. savePushByIM stores the result through
 * ServiceBean and then announces it on EventBus, while openServicePush posts an open-content event
 * built from the first message instead. The list fields are decoded with one lazily built Gson
 * that every method here shares.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.SessionServicePushInfo;
import com.drarezo.log.MLog;
import com.drarezo.start.bean.PushMessage;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNoBean {
    /**
     * Created on first use by getGson and reused by every parser in this class; configured with
     * version 1.0 and the same date pattern that pushTime uses.
     */
    private static Gson gson;

    /**
     * Parses an incoming push, saves it under its service id and only then posts
     * ServiceRecPushEvent, so subscribers can read the saved record. A failure in parsing or
     * saving is logged, and the event is not posted. A bad pushTime is the exception: it fails on
     * its own without stopping the rest.
     */
    public static void savePushByIM(IMMessage message) {
        String packet = message.getBody();
        try {
            MLog.i("收到服务号推送:" + packet);
            JSONObject body = new JSONObject(packet);
            ServicePushInfo servicePushInfo = new ServicePushInfo();
            servicePushInfo.setPushType(body.optString("msgType"));//推送类型
            servicePushInfo.setPushId(body.optString("pushId"));//推送ID
            // data may arrive as a nested object or as a string containing JSON. optJSONObject
            // returns null for the string form, so it is parsed a second time. A missing or empty
            // data leaves data null, and only type and id get filled.
            JSONObject data = body.optJSONObject("data");
            if (data == null && !TextUtils.isEmpty(body.optString("data"))) {
                data = new JSONObject(body.optString("data"));
            }
            // Mail notifications keep the whole data object as raw JSON text in content, and none
            // of the other data fields are read for them.
            if (TextUtils.equals(body.optString("msgType"), "emailnotify")) {
                //邮件提醒
                if (data != null) {
                    servicePushInfo.setContent(data.toString());
                }
            } else {
                if (data != null) {
                    servicePushInfo.setSourceType(data.optString("sourceType"));//来源
                    try {
                        // A missing or malformed pushTime only leaves the time unset; the rest of
                        // the parse continues.
                        servicePushInfo.setPushTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.optString("pushTime")));//推送时间
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    servicePushInfo.setContent(data.optString("content"));
                    servicePushInfo.setContentEn(data.optString("contentEn"));
                    servicePushInfo.setContentJp(data.optString("contentJp"));
                    // optString gives "" for an absent list key, and Gson returns null for empty
                    // input, so an absent list becomes a null list rather than an empty one.
                    Type type = new TypeToken<ArrayList<ServiceMessageInfo>>() {
                    }.getType();
                    servicePushInfo.setMsgList(getGson().fromJson(data.optString("msgList"), type));
                    servicePushInfo.setEnMsgList(getGson().fromJson(data.optString("enMsgList"), type));
                    servicePushInfo.setJpMsgList(getGson().fromJson(data.optString("jpMsgList"), type));
                }
            }
            // optInt yields 0 when sid is missing, so such pushes are saved and announced under
            // sid 0.
            int sid = body.optInt("sid");
            ServiceBean.getInstance().savePushFromSession(servicePushInfo, sid);
            EventBus.getDefault().post(new ServiceRecPushEvent(sid, servicePushInfo));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Builds the same ServicePushInfo as savePushByIM, without the mail-notification branch and
     * without saving or posting. It also attaches a ServiceInfo carrying the sid and, when the
     * message has push info, its title. A body that is not valid JSON throws JSONException to the
     * caller.
     */
    public static ServicePushInfo transform(IMMessage message) throws JSONException {
        message.serial();
        SessionServicePushInfo pushInfo = message.getElementPushInfo();
        JSONObject body = new JSONObject(message.getBody());
        ServicePushInfo servicePushInfo = new ServicePushInfo();
        servicePushInfo.setPushType(body.optString("msgType"));//推送类型
        servicePushInfo.setPushId(body.optString("pushId"));//推送ID

        JSONObject data = body.optJSONObject("data");
        if (data == null && !TextUtils.isEmpty(body.optString("data"))) {
            data = new JSONObject(body.optString("data"));
        }
        if (data != null) {
            servicePushInfo.setSourceType(data.optString("sourceType"));//来源
            try {
                servicePushInfo.setPushTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.optString("pushTime")));//推送时间
            } catch (Exception e) {
                e.printStackTrace();
            }
            servicePushInfo.setContent(data.optString("content"));
            servicePushInfo.setContentEn(data.optString("contentEn"));
            servicePushInfo.setContentJp(data.optString("contentJp"));
            Type type = new TypeToken<ArrayList<ServiceMessageInfo>>() {
            }.getType();
            servicePushInfo.setMsgList(getGson().fromJson(data.optString("msgList"), type));
            servicePushInfo.setEnMsgList(getGson().fromJson(data.optString("enMsgList"), type));
            servicePushInfo.setJpMsgList(getGson().fromJson(data.optString("jpMsgList"), type));
        }

        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setSid(body.optInt("sid"));
        if (pushInfo != null) {
            serviceInfo.setTitle(pushInfo.getTitle());
        }
        servicePushInfo.setSubscribe(serviceInfo);
        return servicePushInfo;
    }

    /**
     * Requires the decoded msgList to hold at least one entry, because the event is built from its
     * first message plus the subscription info. A null or empty list makes the call throw before
     * anything is posted.
     */
    public static void openServicePush(@NonNull IMMessage imMessage) throws Exception {
        ServicePushInfo info = transform(imMessage);
        ServiceOpenContentEvent event = new ServiceOpenContentEvent(info.getMsgList().get(0), info.getSubscribe());
        event.setPushInfo(info);
        EventBus.getDefault().post(event);
    }


    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setVersion(1.0).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        }
        return gson;
    }

    /**
     * Variant for system pushes: the JSON comes from the push extras instead of an IM body, and
     * the subscription title is the push's own title.
     */
    public static ServicePushInfo transform(PushMessage pushMessage) throws JSONException {
        JSONObject body = new JSONObject(pushMessage.getExtras());
        ServicePushInfo servicePushInfo = new ServicePushInfo();
        servicePushInfo.setPushType(body.optString("msgType"));//推送类型
        servicePushInfo.setPushId(body.optString("pushId"));//推送ID

        JSONObject data = body.optJSONObject("data");
        if (data == null && !TextUtils.isEmpty(body.optString("data"))) {
            data = new JSONObject(body.optString("data"));
        }
        if (data != null) {
            servicePushInfo.setSourceType(data.optString("sourceType"));//来源
            try {
                servicePushInfo.setPushTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data.optString("pushTime")));//推送时间
            } catch (Exception e) {
                e.printStackTrace();
            }
            servicePushInfo.setContent(data.optString("content"));
            servicePushInfo.setContentEn(data.optString("contentEn"));
            servicePushInfo.setContentJp(data.optString("contentJp"));
            Type type = new TypeToken<ArrayList<ServiceMessageInfo>>() {
            }.getType();
            servicePushInfo.setMsgList(getGson().fromJson(data.optString("msgList"), type));
            servicePushInfo.setEnMsgList(getGson().fromJson(data.optString("enMsgList"), type));
            servicePushInfo.setJpMsgList(getGson().fromJson(data.optString("jpMsgList"), type));
        }

        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setSid(body.optInt("sid"));
        if (pushMessage != null) {
            serviceInfo.setTitle(pushMessage.getTitle());
        }
        servicePushInfo.setSubscribe(serviceInfo);
        return servicePushInfo;
    }

}
