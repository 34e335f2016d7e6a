package com.branoro.liteavlib.rest;

/**
 * Asks the server for a user's details; the header names the asking system and the user.
 */
public class UserInfoRequest {

    private Header header;

    public void setHeader(Header header) {
        this.header = header;
    }

    public static class Header {
        private String sourceSys;
        private String userId;

        public void setSourceSys(String sourceSys) {
            this.sourceSys = sourceSys;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
