package com.drarezo.im.core.request;

/**
 * Request that sets who may talk in a team. Its body, {@link SetGroupTalkPrivilege}, is also what a
 * forbid-word notice carries.
 */
public class SetGroupTalkPrivilegeReq {

    private SetGroupTalkPrivilege privilege;

    public SetGroupTalkPrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(SetGroupTalkPrivilege privilege) {
        this.privilege = privilege;
    }

    /**
     * global_forbid 1 mutes the whole team and 0 lifts that; otherwise the allow or forbid list
     * names the users (their app keys at the same index).
     */
    public static class SetGroupTalkPrivilege {
        private String team_id;
        private String from;
        private String app_key;
        private Integer global_forbid;
        private String[] allow_list;
        private String[] allow_appkeys;
        private String[] forbid_list;
        private String[] forbid_appkeys;

        public String getTeam_id() {
            return team_id;
        }

        public String getFrom() {
            return from;
        }

        public String getApp_key() {
            return app_key;
        }

        public Integer getGlobal_forbid() {
            return global_forbid;
        }

        public String[] getAllow_list() {
            return allow_list;
        }

        public String[] getAllow_appkeys() {
            return allow_appkeys;
        }

        public String[] getForbid_list() {
            return forbid_list;
        }

        public String[] getForbid_appkeys() {
            return forbid_appkeys;
        }
    }
}
