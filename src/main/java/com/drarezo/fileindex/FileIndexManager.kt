/*
 * Keeps a per-employee file index in a content provider. save writes one row per file path as an
 * upsert. delete and deleteBySource remove rows by path or by source, and listByType queries rows
 * by type. Each call builds its URI through FileIndexProvider.getUri from the same table name and
 * the employee id, so each employee's rows are addressed separately. save derives the row's type
 * from columns already put into the ContentValues, so suffix and mimeType must be filled first.
 */
package com.drarezo.fileindex

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.drarezo.log.MLog
import com.drarezo.util.FileUtil

import java.io.File

/**
 * Description :  文件索引管理类
 *
 */
object FileIndexManager {

    fun save(
        context: Context,
        empId: String,
        fileName: String?,
        path: String?,
        source: String?,
        thumPath: String?
    ) {
        // Nothing is written for a null path; missing files and directories are skipped below as
        // well.
        if (path == null) {
            return
        }

        val cv = ContentValues()
        val file = File(path)
        if (file.exists() && !file.isDirectory) {
            var name: String? = fileName
            // The given name wins, and an empty or null one falls back to the file's own name,
            // which then also supplies the suffix.
            if (TextUtils.isEmpty(fileName)) {
                name = file.name
            }
            val extName = FileUtil.getExtName(name)
            cv.put("name", name)
            cv.put("suffix", extName)
            cv.put("source", source)
            cv.put("thum", thumPath)
            cv.put("path", path)
            cv.put("createTime", file.lastModified())
            cv.put("updateTime", System.currentTimeMillis())
            // Lower-cased copy of the name, e.g. "Report.PDF" is stored as "report.pdf".
            cv.put("ignoreCaseName", name?.lowercase())
            cv.put("size", file.length())
            // MimeTypeMap returns null for an unknown extension, and the row then gets a null mime
            // type.
            cv.put(
                "mimeType",
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName)
            )
            // Must come after suffix and mimeType are put, since getType reads both back from cv.
            cv.put("type", FileIndexType.getType(cv))

            val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
            MLog.i("FileIndex save:$cv")
            // Updates rows with this path first and inserts only when none changed, so saving a
            // path again refreshes it instead of adding a row.
            if (context.contentResolver.update(uri, cv, "path=?", arrayOf(path)) == 0) {
                context.contentResolver.insert(uri, cv)
            }

        }
    }

    fun delete(context: Context, empId: String, path: String) {
        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        MLog.i("FileIndex delete:$path")
        context.contentResolver.delete(uri, "path=?", arrayOf(path))

    }

    /**
     * Joins one condition per type with " or ", e.g. ("doc", null) gives "type=? or type is null ".
     * A null type uses "is" because "=" never matches NULL in SQL. With no types the selection is
     * empty.
     */
    fun listByType(context: Context, empId: String, vararg types: String?): Cursor? {

        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        val selection = StringBuilder()
        var index = 0
        for (type in types) {
            if (index++ != 0) {
                selection.append(" or ")
            }
            if (type == null) {
                selection.append("type is null ")
            } else {
                selection.append("type=? ")
            }
        }
        MLog.i("FileIndex query selection:$selection , types:${types} , sortOrder:createTime DESC")
        // Null types are dropped from the arguments because only "type=?" parts carry
        // placeholders, which keeps the arguments in step with the ? marks.
        return context.contentResolver.query(
            uri,
            null,
            selection.toString(),
            types.filterNotNull().toTypedArray(),
            "createTime DESC"
        )

    }

    /**
     * Removes every row with this source, whatever its path.
     */
    fun deleteBySource(context: Context, empId: String, source: String) {
        val uri = FileIndexProvider.getUri(context, "fileIndex", empId)
        MLog.i("FileIndex deleteBySource:$source")
        context.contentResolver.delete(
            uri,
            "source=?",
            arrayOf(source)
        )

    }


    fun scan(dirPath: String) {

    }


}
