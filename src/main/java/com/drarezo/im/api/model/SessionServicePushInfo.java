/*
 * Holds one service push record and picks the text to show for it. getSubTitle first chooses a
 * title by comparing the locale string with the Japanese and US locale strings. Only when that
 * title is empty does it parse the raw data JSON, building a sender and subject line for mail
 * notices or reading the content member otherwise. The nested ServiceInfo separately resolves a
 * service name from a list of text and locale-value pairs.
 */
package com.drarezo.im.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.muc.utils.AllToStringJsonDeserializer;

import java.util.List;
import java.util.Locale;

public class SessionServicePushInfo {
    private String icon;
    private int pushId;
    private String title;
    /**
     * Read only by getSubTitle, since no accessor exposes title_en or title_jp.
     */
    private String title_en;
    private String title_jp;
    private String msgType;
    private String appKey;
    /**
     * getSubTitle parses this text back as JSON, so the fallback subtitle needs a JSON object
     * here; any other value yields an empty string.
     */
    @JsonAdapter(AllToStringJsonDeserializer.class)
    private String data;
    private int sid;
    private ServiceInfo sid_info;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ServiceInfo getSid_info() {
        return sid_info;
    }

    public void setSid_info(ServiceInfo sid_info) {
        this.sid_info = sid_info;
    }


    public String getSubTitle(@NonNull String locale) {
        String result;
        // locale must be in Locale.toString form, such as "ja_JP". A Japanese locale with an empty
        // title_jp falls through to the next branch, which tries title_en before title.
        if (ImTextUtils.equals(locale, Locale.JAPAN.toString()) && !ImTextUtils.isEmpty(title_jp)) {
            result = title_jp;
        } else if (ImTextUtils.equals(locale, Locale.JAPAN.toString()) || ImTextUtils.equals(locale, Locale.US.toString())) {
            if (!ImTextUtils.isEmpty(title_en)) {
                result = title_en;
            } else {
                result = title;
            }
        } else {
            result = title;
        }
        // A non-empty title wins, and data is then never parsed.
        if (!ImTextUtils.isEmpty(result)) {
            return result;
        }
        // Every parse or lookup failure, including a missing content member, is logged and ends in
        // the empty string below.
        try {
            JsonElement jsonElement = new JsonParser().parse(data);
            if (jsonElement == null || !jsonElement.isJsonObject()) {
                return "";
            }
            if ("emailnotify".equals(msgType)) {
                return getMailNotifySubtitle(jsonElement);
            }
            // For example, data {"content":"hi"} with all titles empty gives "hi".
            return jsonElement.getAsJsonObject().get("content").getAsString();
        } catch (Exception e) {
            LogManager.get().e(e);
        }
        return "";
    }

    /**
     * 邮件通知的副标题，格式为"发件人:标题"
     */
    private String getMailNotifySubtitle(JsonElement jsonElement) {
        JsonObject parentnode = jsonElement.getAsJsonObject();
        String emailTitle = null;
        String emailSubject;

        // emailTitle takes priority, and emailSubject is used only when the title is absent or
        // empty.
        if (parentnode.get("emailTitle") != null) {
            emailTitle = parentnode.get("emailTitle").getAsString();
        }
        if (parentnode.get("emailSubject") != null && TextUtils.isEmpty(emailTitle)) {
            emailTitle = parentnode.get("emailSubject").getAsString();
        }
        emailSubject = !TextUtils.isEmpty(emailTitle) ? emailTitle : "";

        // The variable is reset before the sender lookup reuses it, so a subject value cannot
        // carry over into it.
        emailTitle = null;
        if (parentnode.get("emailFromName") != null) {
            emailTitle = parentnode.get("emailFromName").getAsString();
        }
        if (parentnode.get("emailFrom") != null && TextUtils.isEmpty(emailTitle)) {
            emailTitle = parentnode.get("emailFrom").getAsString();
        }
        String emailFromName = !TextUtils.isEmpty(emailTitle) ? emailTitle : "";

        // The colon is always present. For example, {"emailFromName":"Ops","emailTitle":"Hi"}
        // gives "Ops:Hi", and an object with none of the four keys gives ":".
        return emailFromName + ":" + emailSubject;
    }

    public static class ServiceTitleInfo {
        private String text;
        private String value;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class ServiceInfo {
        private List<ServiceTitleInfo> titleAll;

        public List<ServiceTitleInfo> getTitleAll() {
            return titleAll;
        }

        public void setTitleAll(List<ServiceTitleInfo> titleAll) {
            this.titleAll = titleAll;
        }

        @Nullable
        public String getServiceTitle(@NonNull String locale) {
            // An exact locale match with non-empty text returns at once. Otherwise the last en_US
            // text is preferred, then the last zh_CN text, and null is returned when neither
            // exists. For example, locale "ja_JP" with entries zh_CN "A" and en_US "B" gives "B".
            if (titleAll != null && !titleAll.isEmpty()) {
                String usTitle = null;
                String cnTitle = null;
                for (ServiceTitleInfo info : titleAll) {
                    if (ImTextUtils.isEmpty(info.text)) {
                        continue;
                    }
                    if (ImTextUtils.equals(locale, info.value)) {
                        return info.text;
                    }
                    if (ImTextUtils.equals(info.value, Locale.US.toString())) {
                        usTitle = info.text;
                    } else if (ImTextUtils.equals(info.value, Locale.SIMPLIFIED_CHINESE.toString())) {
                        cnTitle = info.text;
                    }
                }
                return TextUtils.isEmpty(usTitle) ? cnTitle : usTitle;
            }
            return null;
        }
    }


}
