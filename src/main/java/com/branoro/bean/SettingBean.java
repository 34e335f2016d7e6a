/*
 * Central access point for per-user settings, backed by two stores. App-lock, privacy and several
 * legacy flags live in a preference file chosen by MucSdk.uid(). Notification settings live in a
 * CacheInfo held by the IM SettingManager. Readers use the cacheInfo snapshot, while every setter
 * copies that snapshot into tempInfo, edits the copy and sends it with syncCache, which reloads
 * cacheInfo on success. Per-group and per-service receive modes are maps from session id to "m"
 * (mute) or "a" (smart receive); a missing entry means normal.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.muc.api.MucSdk;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 设置模块
 */
public class SettingBean {

    /**
     * In the maps this mode is stored as "a" and mute as "m"; the int values are only passed to
     * setters and returned by getRecMode.
     */
    public static final int REC_MODE_AID = 2;//智能接收，只接收@我的消息(保留功能:能收到拉群邀请)
    public static final int REC_MODE_MUTE = 1;//屏蔽消息(保留功能:能收到拉群邀请)
    public static final int REC_MODE_NORMAL = 0;//正常接收

    private static SettingBean instance;
    /**
     * Read side. Replaced only by reloadClientCache, which runs at IM login (MucSdk) and after the
     * server has taken a sync, so each setter starts from what the server holds.
     */
    private CacheInfo cacheInfo = new CacheInfo();//缓存信息
    /**
     * Single scratch copy reused by every setter. It is overwritten from cacheInfo at the start of
     * each edit, so changes from a sync that failed do not carry over into the next one.
     */
    private CacheInfo tempInfo = null;//目下仅用于设置同步

    /**
     * Lazily creates the one shared instance; the second null check inside the lock keeps two
     * racing threads from each creating one.
     */
    public static SettingBean getInstance() {
        if (instance == null) {
            synchronized (SettingBean.class) {
                if (instance == null) {
                    instance = new SettingBean();
                }
            }
        }
        return instance;
    }

    /**
     * Each lock value lives in the preference file of the current uid, so a different logged-in
     * user sees different lock settings.
     */
    public void setLockPattern(String value) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_pattern", value).apply();
    }

    public String getLockPattern() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_pattern", "");
    }

    public void setLockPatternEnable(boolean is) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_enable", is).apply();
    }

    public boolean isLockPatternEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_enable", false);

    }

    public void setLockFingerprint(String value) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_fingerprint", value).apply();
    }

    public String getLockFingerprint() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_fingerprint", "");
    }

    public void setLockFingerprintEnable(boolean is) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_fingerprint_enable", is).apply();
    }

    public boolean isLockFingerprintEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_fingerprint_enable", false);

    }

    public void setLockFace(String value) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putString("user_lock_face", value).apply();
    }

    public String getLockFace() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getString("user_lock_face", "");
    }

    public void setLockFaceSet(boolean isSet) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_face_is_set", isSet).apply();
    }

    public void setLockFaceEnable(boolean is) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_face_enable", is).apply();
    }

    public boolean isLockFaceEnable() {
        // Outside login-capable mode, face unlock reports disabled whatever value is stored.
        if (!MucSdk.canLogin()) {//公开模式
            return false;
        }
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_face_enable", false);

    }

    //用于判定是否设置过密码，以确定是否弹出手势密码界面
    public void setLockPatternSet(boolean isSet) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_is_set", isSet).apply();
    }

    public boolean isLockPatternSet() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_is_set", false);
    }

    public boolean isSkipLockPattern() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_lock_pattern_skip", false);
    }

    public void setSkipLockPattern(boolean value) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_lock_pattern_skip", value).apply();
    }

    /**
     * 获取是否开启新消息通知
     *
     * @return true开启，false关闭
     * @see #isNotifyMessageEnableByCacheInfo()
     */
    @Deprecated
    public boolean isNotifyMessageEnable() {
        // Legacy local flag that defaults to true. setMessageNotify does not write this key; it
        // only changes the synced cache read by the ByCacheInfo variant.
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_accept_msg", true);
    }

    /**
     * 获取是否开启新消息通知
     *
     * @return true开启，false关闭
     */
    public boolean isNotifyMessageEnableByCacheInfo() {
        // Reads the last snapshot loaded from SettingManager, so it reflects a setter only after
        // that setter's sync succeeded.
        return getClientCache().isNew_msg_notify();
    }

    /**
     * 获取是否开启新消息提示音(缺省)
     *
     * @return true开启，false关闭
     * @see #isMessageVoiceEnableByCacheInfo()
     */
    @Deprecated
    public boolean isMessageVoiceEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_voice_tip", false);
    }

    /**
     * 获取是否开启新消息提示音(缺省)
     *
     * @return true开启，false关闭
     */
    public boolean isMessageVoiceEnableByCacheInfo() {
        return getClientCache().isPush_voice();
    }

    /**
     * @see #isMessageVibrateEnableByCacheInfo()
     */
    @Deprecated
    public boolean isMessageVibrateEnable() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_reminder_vibrate_tip", false);
    }

    public boolean isMessageVibrateEnableByCacheInfo() {
        return getClientCache().isPush_shake();
    }

    /**
     * 判断验证密码时是否已经输入5错误
     *
     * @return
     */
    public boolean isVerifyPwdPattern5Times() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("user_verify_pwd_pattern", false);
    }

    /**
     * 设置是否接收新消息提醒(缺省)
     *
     * @param is true(接收)/false(不接收)
     */
    public void setMessageNotify(boolean is) {
        // Switching notifications also sets push_plain to the same value, and new_msg_set is
        // marked true on every call whichever way the switch goes.
        copyTempClientCache();
        tempInfo.setPush_plain(is);
        tempInfo.setNew_msg_notify(is);
        tempInfo.setNew_msg_set(true);
        syncCache(tempInfo);
    }

    /**
     * 设置新消息提示音(缺省)
     */
    public void setMessageVoice(boolean is) {
        copyTempClientCache();
        tempInfo.setPush_voice(is);
        syncCache(tempInfo);
    }

    /**
     * 设置新消息时是否震动(缺省)
     */
    public void setMessageVibrate(boolean is) {
        copyTempClientCache();
        tempInfo.setPush_shake(is);
        syncCache(tempInfo);
    }


    /**
     * 设置验证密码时是否已经输入5次错误
     *
     * @param isFail
     */
    public void setVerifyPwdPattern(boolean isFail) {
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("user_verify_pwd_pattern", isFail).apply();
    }

    /**
     * 设置防骚扰时间段
     *
     * @param start
     * @param end
     */
    public void setMuteTime(int start, int end) {
        // Values are minutes of the day; the no-argument overload passes them already shifted from
        // local time by the zone offset.
        copyTempClientCache();
        tempInfo.setMute_start(start);
        tempInfo.setMute_end(end);
        syncCache(tempInfo);
    }

    /**
     * 设置免打扰时间为当地时间23:00-8:00
     */
    public void setMuteTime() {
        // getRawOffset is in milliseconds and excludes daylight saving, so dividing by 60000 gives
        // the standard offset in minutes, e.g. 480 for UTC+8.
        int baseZoneOffset = TimeZone.getDefault().getRawOffset() / 60000;
        // Local 23:00 is 1380 and 08:00 is 480 minutes. Adding 1440 before the modulo keeps
        // results in 0..1439. For UTC+8 the start is (1380-480+1440)%1440 = 900 and the end is
        // (480-480+1440)%1440 = 0; for an offset of -300 the start is (1380+300+1440)%1440 = 240.
        setMuteTime((1380 - baseZoneOffset + 24 * 60) % (24 * 60), (480 - baseZoneOffset + 24 * 60) % (24 * 60));
    }

    /**
     * 设置群接收模式
     *
     * @param teamId
     * @param setMode REC_MODE_NORMAL/REC_MODE_MUTE/REC_MODE_AID
     */
    public void setTeamRecMode(String teamId, int setMode) {
        copyTempClientCache();
        // The group map may be null in the cache, so one is created before it is edited.
        if (tempInfo.getGroup_id() == null) {
            tempInfo.setGroup_id(new HashMap<String, String>());
        }
        // Normal removes the entry because a missing entry means normal. Any other setMode value
        // leaves the map unchanged, but the copy is still synced.
        switch (setMode) {
            case REC_MODE_NORMAL:
                tempInfo.getGroup_id().remove(teamId);
                break;
            case REC_MODE_MUTE:
                tempInfo.getGroup_id().put(teamId, "m");
                break;
            case REC_MODE_AID:
                tempInfo.getGroup_id().put(teamId, "a");
                break;
        }
        syncCache(tempInfo);
    }

    /**
     * 设置服务号接收模式
     *
     * @param snId
     * @param setMode REC_MODE_NORMAL/REC_MODE_MUTE/REC_MODE_AID
     */
    public void setSNRecMode(String snId, int setMode) {
        copyTempClientCache();
        if (tempInfo.getService_id() == null) {
            tempInfo.setService_id(new HashMap<String, String>());
        }
        switch (setMode) {
            case REC_MODE_NORMAL:
                tempInfo.getService_id().remove(snId);
                break;
            case REC_MODE_MUTE:
                tempInfo.getService_id().put(snId, "m");
                break;
            case REC_MODE_AID:
                tempInfo.getService_id().put(snId, "a");
                break;
        }
        syncCache(tempInfo);
    }

    /**
     * Builds the "service_no_<sid>" key that getRecMode and inSNAid(Integer) look up.
     */
    public void setSNRecMode(int sid, int setMode) {
        setSNRecMode("service_no_" + sid, setMode);
    }

    /**
     * 设置接收消息是否隐藏详细(缺省)
     *
     * @param is true(隐藏)/false(不隐藏)
     */
    public void setMessagePlain(boolean is) {
        copyTempClientCache();
        tempInfo.setPush_plain(is);
        syncCache(tempInfo);
    }

    /**
     * 判断群聊是否智能接收
     *
     * @param teamId
     * @return true(智能接收)/false(正常接收)
     */
    public boolean inGroupAid(String teamId) {
        // Only "a" counts. Muted groups, groups missing from the map and a null map all give
        // false.
        if (cacheInfo.getGroup_id() != null) {
            return TextUtils.equals(cacheInfo.getGroup_id().get(teamId), "a");
        }
        return false;
    }

    public boolean inSNAid(String snId) {
        if (cacheInfo.getService_id() != null) {
            // The id is lowercased before lookup. Keys built from an integer sid are already
            // lowercase, so both overloads match entries written by setSNRecMode(int, int).
            return TextUtils.equals(cacheInfo.getService_id().get(snId.toLowerCase()), "a");
        }
        return false;
    }

    public boolean inSNAid(Integer sid) {
        return inSNAid("service_no_" + sid);
    }

    /**
     * 指定的对话ID是否需要设置通知,group_/service_
     *
     * @param sessionId
     * @return true(需要)
     */
    public boolean needNotify(String sessionId) {
        // During the anti-harassment window nothing notifies, whatever the per-session modes say.
        // Outside it, any session listed as muted or smart-receive is suppressed.
        if (cacheInfo.isInAntiHarassmentTime()) {
            return false;
        }
        return !inMuteOrAid(sessionId);
    }

    /**
     * 初始化服务号设置，无设置项时将本地服务号都设为智能接收
     */
    @Deprecated
    public void initServiceAid() {
        // Runs only while no service map exists at all, so an empty map counts as configured. Each
        // locally known service id is set to "a", and the result is synced in a single call.
        if (cacheInfo.getService_id() == null) {
            List<ServiceInfo> serviceInfos = ServiceBean.getInstance().getAllServiceNoIds();
            HashMap<String, String> setServiceId = new HashMap<>(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                setServiceId.put("service_no_" + serviceInfo.getSid(), "a");
            }
            CacheInfo cacheInfo = copyTempClientCache();
            cacheInfo.setService_id(setServiceId);
            syncCache(cacheInfo);
        }
    }

    /**
     * 获取Group/Service的接收模式
     *
     * @param sessionId
     * @return REC_MODE_AID/REC_MODE_MUTE/REC_MODE_NORMAL
     */
    public int getRecMode(@NonNull String sessionId) {
        // mode starts as "" and becomes null when the map lacks the key. TextUtils.equals matches
        // neither against "m" or "a", so both fall through to REC_MODE_NORMAL. For example,
        // "service_no_7" mapped to "m" returns REC_MODE_MUTE.
        String mode = "";
        // Ids with the service_no_ prefix are looked up in the service map, and every other id in
        // the group map.
        if (sessionId.startsWith("service_no_")) {
            if (cacheInfo.getService_id() != null) {
                mode = cacheInfo.getService_id().get(sessionId);
            }
        } else {
            if (cacheInfo.getGroup_id() != null) {
                mode = cacheInfo.getGroup_id().get(sessionId);
            }
        }
        if (TextUtils.equals("m", mode)) {
            return REC_MODE_MUTE;
        }
        if (TextUtils.equals("a", mode)) {
            return REC_MODE_AID;
        }
        return REC_MODE_NORMAL;
    }

    public void reloadClientCache() {
        cacheInfo = MIMClient.getManager(SettingManager.class).getCacheInfo();
    }

    /**
     * 指定ID是否接收群消息/是否服务号消息,用于判定一般的通知接收(群拉取/SERVICE_NO/新消息提示不能通过)
     *
     * @param sessionId
     * @return true(在智能接收、消息屏蔽)/false(在正常接收)
     */
    public boolean inMuteOrAid(@NonNull String sessionId) {
        // containsKey is used, so either stored mode, "m" or "a", counts as mute-or-aid.
        if (cacheInfo.getGroup_id() != null && cacheInfo.getGroup_id().containsKey(sessionId)) {//某个群的智能接收、消息屏蔽
            return true;
        }
        if (cacheInfo.getService_id() != null && cacheInfo.getService_id().containsKey(sessionId)) {//某个服务号的智能接收、消息屏蔽
            return true;
        }
        // The literal ids group_aid and sn_aid return true even when both maps are null or empty.
        if (TextUtils.equals(sessionId, "group_aid")) {//所有群都设置智能接收
            return true;
        }
        if (TextUtils.equals(sessionId, "sn_aid")) {//所有服务号都设置智能接收
            return true;
        }
        return false;
    }

    /**
     * 是否显示消息详情(新消息通知时)
     *
     * @return 是否新消息通知时显示详细内容
     */
    public boolean showMessagePlain() {
        // push_plain is a nullable Boolean, and an unset value counts as false.
        return cacheInfo.getPush_plain() == null ? false : cacheInfo.getPush_plain();
    }

    public CacheInfo getClientCache() {
        return cacheInfo;
    }

    /**
     * The maps are copied into new HashMaps, so editing tempInfo never changes cacheInfo.
     */
    public CacheInfo copyTempClientCache() {
        // The same tempInfo object is returned every time, so a caller that keeps the reference
        // will see the next setter's edits.
        if (tempInfo == null) {
            tempInfo = new CacheInfo();
        }
        tempInfo.setNew_msg_notify(cacheInfo.isNew_msg_notify());
        tempInfo.setNew_msg_set(cacheInfo.isNew_msg_set());
        tempInfo.setPush_voice(cacheInfo.isPush_voice());
        tempInfo.setPush_shake(cacheInfo.isPush_shake());
        tempInfo.setPush_plain(cacheInfo.getPush_plain());
        tempInfo.setMute_start(cacheInfo.getMute_start());
        tempInfo.setMute_end(cacheInfo.getMute_end());
        if (cacheInfo.getGroup_id() != null) {
            tempInfo.setGroup_id(new HashMap<>(cacheInfo.getGroup_id()));
        } else {
            tempInfo.setGroup_id(null);
        }
        if (cacheInfo.getService_id() != null) {
            tempInfo.setService_id(new HashMap<>(cacheInfo.getService_id()));
        } else {
            tempInfo.setService_id(null);
        }
        return tempInfo;
    }

    /**
     * On success cacheInfo is replaced from the manager, so reads reflect what was synced. On
     * ImResponseException the error is only printed, cacheInfo keeps its old values and the caller
     * is not told.
     */
    private void syncCache(CacheInfo info) {
        try {
            SettingManager.get().syncCache(info);
            reloadClientCache();
        } catch (ImResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注是否同意功能测试的协议
     *
     * @param agree 同意/不同意
     */
    public void setIsAgreeFollowing(boolean agree) {
        // The preference file is chosen by the config value of sys_test_following rather than by
        // MucSdk.uid(), and the stored flag uses that same key name.
        String userid = ConfigBean.getInstance().get("sys_test_following");
        PreferencesBean.getInstance().getUserPreferences(userid).edit().putBoolean("sys_test_following", agree).apply();
    }


    /**
     * @return false：未同意，true：同意
     */
    public boolean getIsAgreeFollowing() {
        String userid = ConfigBean.getInstance().get("sys_test_following");
        return PreferencesBean.getInstance().getUserPreferences(userid).getBoolean("sys_test_following", false);
    }

    /**
     * 隐私协议是否同意的持久保存
     */
    public void setIsAgreePrivacy(boolean agree) {
        // Stored per uid, so each account answers separately; the default when unset is false.
        PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).edit().putBoolean("midea_privacy", agree).apply();
    }

    public boolean getIsAgreePrivacy() {
        return PreferencesBean.getInstance().getUserPreferences(MucSdk.uid()).getBoolean("midea_privacy", false);
    }
}
