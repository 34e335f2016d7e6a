/*
 * Shows file index rows from a cursor as file picker list items, each with a name, a type icon, a
 * size and date line, and a check box. Each bound row is parsed into a FileIndex. Check state is
 * read from and written to the hosting FilePickerActivity, so the context must be that activity or
 * the casts throw. Clicks, long clicks and check box clicks go to an optional listener along with
 * the holder and the parsed record. toggleCheck flips the selection through the activity and then
 * redraws every row.
 */
package com.branoro.filepicker.adapter

import android.content.Context
import android.database.Cursor
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drarezo.fileindex.FileIndex
import com.drarezo.widget.McCheckBox
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter
import com.branoro.filepicker.R
import com.branoro.filepicker.activity.FilePickerActivity
import com.branoro.filepicker.utils.PickerUtil
import java.io.File
import java.text.SimpleDateFormat
import kotlin.jvm.JvmField

class InternalCommonAdapter(var context: Context, c: Cursor?) : RecyclerViewCursorAdapter<RecyclerView.ViewHolder>(c) {

    private val descStr: String
    @JvmField
    var onItemClickListener: OnItemClickListener? = null

    init {
        // The format string is loaded once and reused on every bind; it takes the formatted size,
        // then the date.
        this.descStr = context.getString(R.string.file_picker_desc)
    }

    protected override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
        val fileInfo = FileIndex.parse(cursor)
        // When a row can't be parsed, nothing is rebound, so a recycled view keeps showing the
        // item it last held.
        if (fileInfo == null) {
            return
        }
        val title = holder.itemView.findViewById<TextView>(R.id.file_picker_item_name)!!
        title.setText(fileInfo.name)

        val extensionName = PickerUtil.getExtensionName(fileInfo.name)
        val icon = holder.itemView.findViewById<ImageView>(R.id.file_picker_item_icon)!!
        icon.setImageResource(PickerUtil.getFileIcon(extensionName))

        val itemRadioButton = holder.itemView.findViewById<McCheckBox>(R.id.file_picker_item_check)!!
        itemRadioButton.isChecked = isChecked(fileInfo)

        // This looks up the same check box view by id. It is enabled only when the path exists on
        // disk at bind time.
        val arrow = holder.itemView.findViewById<McCheckBox>(R.id.file_picker_item_check)!!
        arrow.isEnabled = File(fileInfo.path).exists()

        val desc = holder.itemView.findViewById<TextView>(R.id.file_picker_item_desc)!!
        val descString = String.format(descStr, PickerUtil.formatFileSize(fileInfo.size), formatDateToYMDHM(fileInfo.createTime))
        desc.setText(descString)

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onItemClick(holder, fileInfo)
            }
        })
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                onItemClickListener?.onItemLongClick(holder, fileInfo)
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true
            }

        })

        val itemCheckBox = holder.itemView.findViewById<McCheckBox>(R.id.file_picker_item_check)!!
        itemCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onCheckClick(holder, fileInfo)
            }
        })
    }

    private fun formatDateToYMDHM(time: Long): String {
        // A new formatter in the default locale and time zone is built on each call; for example,
        // time 0 in UTC gives "1970-01-01 00:00".
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.file_picker_common_item, parent, false)
        // The holder is anonymous and keeps no view references, so every bind looks its views up
        // by id.
        return object : RecyclerView.ViewHolder(inflate) {}
    }

    fun isChecked(fileInfo: FileIndex): Boolean {
        return (context as FilePickerActivity).containsPath(fileInfo.path)
    }

    fun toggleCheck(model: FileIndex) {
        // The activity gets false for a path that is already selected and true otherwise.
        if (isChecked(model)) {
            (context as FilePickerActivity).handleFilePath(false, model.path)
        } else {
            (context as FilePickerActivity).handleFilePath(true, model.path)
        }
        // A full refresh rebinds every row, so all check boxes reflect the new selection.
        notifyDataSetChanged()
    }

    override fun getIdColumnName(): String {
        return "id"
    }


    /**
     * All three callbacks get the bound holder and the record parsed at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(holder: RecyclerView.ViewHolder, model: FileIndex)

        fun onItemLongClick(holder: RecyclerView.ViewHolder, model: FileIndex)

        fun onCheckClick(holder: RecyclerView.ViewHolder, model: FileIndex)
    }
}
