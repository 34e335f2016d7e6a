package com.branoro.model;

/**
 * What the share sheet shares: a page (title, content, url, image), the action that opens it, and
 * the widget and service number it came from.
 */
public class ShareInfo {

    private String title;
    private String content;
    private String action;
    private String identifier;
    private String extra;
    private String url;
    private String imageUrl;
    private String actionType;
    private String sid;
    private String sharePageTitle;
    private String widgetId;
    private String widgetExtra;
    private String shareRange;

    public ShareInfo(String title, String content, String action, String identifier, String extra,
                     String url, String imageUrl, String actionType, String sid) {
        this.title = title;
        this.content = content;
        this.action = action;
        this.identifier = identifier;
        this.extra = extra;
        this.url = url;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.sid = sid;
    }

    public String getUrl() {
        return url;
    }

    public String getSharePageTitle() {
        return sharePageTitle;
    }

    public void setSharePageTitle(String sharePageTitle) {
        this.sharePageTitle = sharePageTitle;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetExtra() {
        return widgetExtra;
    }

    public void setWidgetExtra(String widgetExtra) {
        this.widgetExtra = widgetExtra;
    }

    public String getShareRange() {
        return shareRange;
    }

    public void setShareRange(String shareRange) {
        this.shareRange = shareRange;
    }
}
