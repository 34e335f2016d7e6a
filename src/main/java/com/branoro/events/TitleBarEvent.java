package com.branoro.events;

/**
 * Shows or hides the web container's title bar, optionally with a new title.
 */
public class TitleBarEvent {

    private final boolean show;
    private final String title;

    public TitleBarEvent(boolean show, String title) {
        this.show = show;
        this.title = title;
    }

    public boolean isShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }
}
