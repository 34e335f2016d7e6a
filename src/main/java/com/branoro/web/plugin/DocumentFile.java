package com.branoro.web.plugin;

/** One file of a document preview list (JSON from a web page): title, type (extension) and path or URL. */
public class DocumentFile {
    private String title;
    private String type;
    private String path;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
