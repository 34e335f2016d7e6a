package com.branoro.course.model;

import java.io.Serializable;

/** One file of a course that a page hands over to be downloaded (the page's courseInfo JSON). */
public class CourseInfo implements Serializable {
    private String fileID;
    private String url;
    private String filename;

    public String getFileID() {
        return fileID;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }
}
