package com.branoro.web;

/** Attachment downloads of the pages. */
interface IAttachment {
    void downloadFile(String url, String fileName, String fileType);
    void downloadFile1(String json);
    boolean isValidDownloadId(long id);
    void queryDownloadStatus(long id);
}
