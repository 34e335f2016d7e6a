package com.branoro.filepicker.model;

/**
 * One MediaStore row of a picker list: its id, file path, size in bytes and modified time.
 */
public class FileInfo {
    private int id;
    private String data;
    private long size;
    private long modified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    @Override
    public String toString() {
        return "FileInfo{id=" + id + ", data='" + data + "', size=" + size + ", modified=" + modified + '}';
    }
}
