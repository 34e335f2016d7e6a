package com.branoro.liteavlib.im;

/**
 * A comment or notice that arrived in the room while watching, as the comment list shows it.
 */
public class UserComment {

    private String name;
    private String content;
    private String avatar;
    private boolean notice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }
}
