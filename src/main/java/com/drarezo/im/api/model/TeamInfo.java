/*
 * Describes one group as an ORMLite row in the TeamInfo table, keyed by team_id; Gson annotations
 * rename the JSON keys for the two fields whose Java names differ from them. Timestamps are
 * converted in place. modifyTime scales values with fewer than 13 digits up by 1000, and
 * recoverOrginalTime scales values with 13 or more digits back down; both use isValidTime as the
 * digit test. A few helpers read coded fields, such as the department business type, the global
 * forbid flag and the join mode.
 */
package com.drarezo.im.api.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.api.type.TeamJoinMode;
import com.drarezo.im.utils.AllToStringTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群信息
 */
@DatabaseTable(tableName = "TeamInfo")
public class TeamInfo implements Serializable {

    @DatabaseField
    private String ownerApp;

    public String getOwnerApp() {
        return ownerApp;
    }

    public void setOwnerApp(String ownerApp) {
        this.ownerApp = ownerApp;
    }


    /*
    不足13位（秒级）的时间转化为毫秒
     */
    public void modifyTime() {
        // Each of the three fields is judged on its own digit count. For example, 1600000000 (10
        // digits) becomes 1600000000000 (13 digits), and a second call leaves it alone. A value
        // that stays under 13 digits is multiplied again, so 5 becomes 5000 and then 5000000.
        if (isValidTime(created_at)) {
            created_at = created_at * 1000;
        }
        if (isValidTime(member_updated_at)) {
            member_updated_at = member_updated_at * 1000;
        }
        if (isValidTime(updated_at)) {
            updated_at = updated_at * 1000;
        }
    }

    /*
    毫秒级的时间还原为秒
     */
    public void recoverOrginalTime() {
        // Divides only values with 13 or more digits. For example, 1600000000000 becomes
        // 1600000000, while 5000 stays as it is because it has only 4 digits.
        if (!isValidTime(created_at)) {
            created_at = created_at / 1000;
        }
        if (!isValidTime(member_updated_at)) {
            member_updated_at = member_updated_at / 1000;
        }
        if (!isValidTime(updated_at)) {
            updated_at = updated_at / 1000;
        }
    }

    private boolean isValidTime(long time) {
        // Counts characters of the decimal string, so for a negative value the minus sign counts
        // too. A result of true means fewer than 13 characters, which both conversion methods
        // treat as a seconds value.
        return String.valueOf(time).length() < 13;
    }

    public boolean isDepartGroup(){
        // True only for business_type 10; every other code is not a department group.
        return business_type == 10;
    }

    /**
     * id = true makes this the ORMLite id column, so each team_id maps to at most one row.
     */
    @DatabaseField(id = true)
    private String team_id;//群组id

    @DatabaseField
    private String app_key;//appkey

    @DatabaseField
    private String type;//组类型

    @DatabaseField
    private String name;//群名称

    @DatabaseField
    private String intro;//群简介

    @DatabaseField
    private String announcement;//群公告

    @DatabaseField
    private String join_mode;//加群方式

    @DatabaseField
    private String owner;//	群主的IMS账号

    @DatabaseField
    private int level;//群等级

    @DatabaseField
    private int member_num;//群成员数

    @DatabaseField
    private String headinfo;//头像信息

    @DatabaseField
    private String custom;//自定义字段

    @DatabaseField
    private String server_sustom;//服务端自定义字段

    /**
     * Holds seconds or milliseconds, depending on whether modifyTime or recoverOrginalTime ran
     * last; member_updated_at and updated_at follow the same rule.
     */
    @DatabaseField
    private long created_at;//组创建时间

    @DatabaseField
    private int inviterule;//邀请规则

    @DatabaseField
    private long member_updated_at;//成员列表最新更新时间

    @DatabaseField
    private long updated_at;//组信息最新更新时间

    @DatabaseField
    private boolean valid;//是否有效

    @DatabaseField
    private boolean enable_member_invite;//是否允许成员邀请

    @DatabaseField
    private int max_admin_count;//管理员总数上限

    @DatabaseField
    private String taskmng_id;

    @DatabaseField
    @Deprecated
    private boolean hideTeamTips; //1:展开群聊公告 0:收起群聊公告

    /**
     * Not a DatabaseField, so it is never written to the table and exists only on this object in
     * memory.
     */
    private Object tag;

    @DatabaseField
    private long queryMembersTimestamp; //上次从服务端查询到成员数据的时间戳

    /**
     * Declared as ArrayList, a Serializable type, because DataType.SERIALIZABLE stores the whole
     * list as one serialized blob in a single column; topAppkey is stored the same way.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAccount;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAppkey;

    /**
     * Read by isGlobalForbid, where only the value 1 counts as forbidden.
     */
    @DatabaseField
    private int global_forbid;

    @DatabaseField
    private int business_type; //10代表部门组

    /**
     * The JSON key and the column share the snake_case name, while the Java field stays camelCase.
     * The value goes through AllToStringTypeAdapter whenever Gson reads or writes it.
     */
    @JsonAdapter(AllToStringTypeAdapter.class)
    @SerializedName("client_custom")
    @DatabaseField(columnName = "client_custom")
    private String clientCustom;

    public String getClientCustom() {
        return clientCustom;
    }

    public void setClientCustom(String clientCustom) {
        this.clientCustom = clientCustom;
    }

    /**
     * Only the JSON key is renamed here. With no columnName given, ORMLite names the column after
     * the field itself, enableRoamData.
     */
    @SerializedName(value = "enable_roam_data")
    @DatabaseField
    private boolean enableRoamData; //是否支持云端漫游

    public boolean isEnableRoamData() {
        return enableRoamData;
    }

    public void setEnableRoamData(boolean enableRoamData) {
        this.enableRoamData = enableRoamData;
    }

    public TeamJoinMode getJoinModeType() {
        // Converts the raw join_mode string through TeamJoinMode; the JoinMode enum in this class
        // is not used for this.
        return TeamJoinMode.getType(join_mode);
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(String join_mode) {
        this.join_mode = join_mode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }


    public String getServer_sustom() {
        return server_sustom;
    }

    public void setServer_sustom(String server_sustom) {
        this.server_sustom = server_sustom;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getInviterule() {
        return inviterule;
    }

    public void setInviterule(int inviterule) {
        this.inviterule = inviterule;
    }

    public long getMember_updated_at() {
        return member_updated_at;
    }

    public void setMember_updated_at(long member_updated_at) {
        this.member_updated_at = member_updated_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isEnable_member_invite() {
        return enable_member_invite;
    }

    public void setEnable_member_invite(boolean enable_member_invite) {
        this.enable_member_invite = enable_member_invite;
    }

    public int getMax_admin_count() {
        return max_admin_count;
    }

    public void setMax_admin_count(int max_admin_count) {
        this.max_admin_count = max_admin_count;
    }

    public String getTaskmng_id() {
        return taskmng_id;
    }

    public void setTaskmng_id(String taskmng_id) {
        this.taskmng_id = taskmng_id;
    }

    public boolean isHideTeamTips() {
        return hideTeamTips;
    }

    public void setHideTeamTips(boolean hideTeamTips) {
        this.hideTeamTips = hideTeamTips;
    }

    public long getQueryMembersTimestamp() {
        return queryMembersTimestamp;
    }

    public void setQueryMembersTimestamp(long queryMembersTimestamp) {
        this.queryMembersTimestamp = queryMembersTimestamp;
    }

    public ArrayList<String> getTopAccount() {
        return topAccount;
    }

    public void setTopAccount(ArrayList<String> topAccount) {
        this.topAccount = topAccount;
    }

    public ArrayList<String> getTopAppkey() {
        return topAppkey;
    }

    public void setTopAppkey(ArrayList<String> topAppkey) {
        this.topAppkey = topAppkey;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(int business_type) {
        this.business_type = business_type;
    }

    /**
     * Each constant carries the string form of a join mode, read through getValue. Nothing shown
     * here converts a string back into a constant.
     */
    public enum JoinMode {
        /**
         * 无需验证
         */
        NO_VERIFY("noVerify"),
        /**
         * 需要验证
         */
        NEED_VERIFY("needVerify"),
        REJECT_ALL("rejectAll");

        private String value;

        JoinMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public int getGlobal_forbid() {
        return global_forbid;
    }

    public boolean isGlobalForbid() {
        // Any value other than 1, including 0 and every other code, reads as not forbidden.
        return global_forbid == 1;
    }

    public void setGlobal_forbid(int global_forbid) {
        this.global_forbid = global_forbid;
    }

}
