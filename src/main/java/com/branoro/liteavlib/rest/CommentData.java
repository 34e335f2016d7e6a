/*
 * Holds one page of a live room's comments as read from the server: the page number, whether
 * another page follows, and the comments. Each Comment carries the sender, avatar, content, send
 * time and an anonymity flag. Nothing in the class sets these values; they are only read through
 * the getters.
 */
package com.branoro.liteavlib.rest;

import java.util.List;

/**
 * One page of a live room's comments from the live-room server.
 */
public class CommentData {

    private int pageNum;
    private boolean hasNextPage;
    private List<Comment> list;

    public int getPageNum() {
        return pageNum;
    }

    /**
     * When this is false, there are no further pages to request.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    /**
     * This can be null when the response has no list, and CommentAdapter.addList ignores a null or
     * empty page.
     */
    public List<Comment> getList() {
        return list;
    }

    public static class Comment {
        private String senderId;
        private String senderName;
        private String avatar;
        private String content;
        /**
         * The send time is kept as the text received.
         */
        private String sendTime;
        private boolean anonymous;

        public String getSenderId() {
            return senderId;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getSendTime() {
            return sendTime;
        }

        /**
         * When this is true, CommentAdapter shows a label instead of the name and no avatar.
         */
        public boolean isAnonymous() {
            return anonymous;
        }
    }
}
