/*
 * Maps a file index row to one of four type strings, trying the suffix column first and the
 * mimeType column second; null means nothing matched.
 */
package com.drarezo.fileindex

import android.content.ContentValues
import android.support.v4.content.MimeTypeFilter

/**
 * Description :
 * 文档索引类型
 *                 {@link #DOC}
 *                 {@link #IMAGE}
 *                 {@link #VIDEO}
 *                 {@link #AUDIO}
 */
object FileIndexType {
    val DOC = "doc"
    val IMAGE = "image"
    val VIDEO = "video"
    val AUDIO = "audio"

    fun getType(contentValues: ContentValues): String? {
        val suffix = contentValues.getAsString("suffix")?.lowercase()
        val mimeType = contentValues.getAsString("mimeType")
        // Suffix is checked first, e.g. "MP3" is lower-cased to "mp3" and returns AUDIO whatever
        // the mime type says.
        when (suffix) {
            "mp3", "wav", "ogg", "ape", "aac", "rm", "flac", "alac" -> return AUDIO
            "mp4", "avi" -> return VIDEO
        }

        // Otherwise only images and the listed office, PDF and plain-text types get a type; a null
        // mime type or any other one gives null.
        if (mimeType != null) {
            return when {
                MimeTypeFilter.matches(mimeType, "image/*") -> IMAGE
                mimeType.startsWith("application/vnd.openxmlformats-officedocument") -> DOC
                mimeType == "application/pdf" -> DOC
                mimeType == "application/vnd.ms-powerpoint" -> DOC
                mimeType == "application/vnd.ms-excel" -> DOC
                mimeType == "text/plain" -> DOC
                mimeType == "application/msword" -> DOC
                else -> null
            }

        }
        return null
    }
}
