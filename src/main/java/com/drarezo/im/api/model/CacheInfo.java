package com.drarezo.im.api.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The user's notification settings as the IM server keeps them: alerts, sound, vibration, plain
 * display, the daily mute window (minutes of the UTC day) and per-group and per-service-number
 * receive modes ("m" muted, "a" smart receive).
 */
public class CacheInfo {

    private boolean new_msg_notify = true;
    private boolean new_msg_set;
    private boolean push_voice = true;
    private boolean push_shake = true;
    private Boolean push_plain;
    private int mute_start;
    private int mute_end;
    private HashMap<String, String> group_id;
    private HashMap<String, String> service_id;

    public boolean isNew_msg_notify() {
        return new_msg_notify;
    }

    public void setNew_msg_notify(boolean new_msg_notify) {
        this.new_msg_notify = new_msg_notify;
    }

    public boolean isNew_msg_set() {
        return new_msg_set;
    }

    public void setNew_msg_set(boolean new_msg_set) {
        this.new_msg_set = new_msg_set;
    }

    public boolean isPush_voice() {
        return push_voice;
    }

    public void setPush_voice(boolean push_voice) {
        this.push_voice = push_voice;
    }

    public boolean isPush_shake() {
        return push_shake;
    }

    public void setPush_shake(boolean push_shake) {
        this.push_shake = push_shake;
    }

    public Boolean getPush_plain() {
        return push_plain;
    }

    public void setPush_plain(Boolean push_plain) {
        this.push_plain = push_plain;
    }

    public int getMute_start() {
        return mute_start;
    }

    public void setMute_start(int mute_start) {
        this.mute_start = mute_start;
    }

    public int getMute_end() {
        return mute_end;
    }

    public void setMute_end(int mute_end) {
        this.mute_end = mute_end;
    }

    public HashMap<String, String> getGroup_id() {
        return group_id;
    }

    public void setGroup_id(HashMap<String, String> group_id) {
        this.group_id = group_id;
    }

    public HashMap<String, String> getService_id() {
        return service_id;
    }

    public void setService_id(HashMap<String, String> service_id) {
        this.service_id = service_id;
    }

    /**
     * True while the current UTC minute of the day lies in [mute_start, mute_end), the window
     * wrapping past midnight when start is after end. Equal bounds mean no window.
     */
    public boolean isInAntiHarassmentTime() {
        if (mute_start == mute_end) {
            return false;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (mute_start < mute_end) {
            return minute >= mute_start && minute < mute_end;
        }
        return minute >= mute_start || minute < mute_end;
    }
}
