package com.branoro.liteavlib.rest;

/**
 * A user's details from the server; the room shows the user under setsOfBooksName.
 */
public class UserInfoData {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String setsOfBooksName;

        public String getSetsOfBooksName() {
            return setsOfBooksName;
        }
    }
}
