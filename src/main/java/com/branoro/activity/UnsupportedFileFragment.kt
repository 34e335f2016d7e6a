/*
 * Stands in for a document viewer when a file can't be shown inline. It displays the file's name
 * and a type icon, plus a button that hands the file to another activity. newInstance stores the
 * name and extension in the arguments, onCreate copies them into fields, and onCreatedDocumentView
 * builds the view with the button disabled. Every open overload ends in open(File), which reports
 * the load, fills the icon and name, and wires and enables the button.
 */
package com.branoro.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drarezo.util.FileUtils
import com.drarezo.viewer.DocumentFragment
import com.drarezo.widget.McButton
import com.branoro.ccs.R
import com.branoro.utils.FileUtil

import java.io.File

import kotlin.jvm.JvmStatic

class UnsupportedFileFragment:DocumentFragment(){
    private var name: String? = null
    private var ext: String?=null
    companion object {
        private const val ARG_NAME = "name"
        private const val ARG_EXT = "ext"

        @JvmStatic
        fun newInstance(name:String,ext:String?): UnsupportedFileFragment {
            val fragment = UnsupportedFileFragment()
            val args = Bundle()
            args.putString(ARG_NAME, name)
            args.putString(ARG_EXT, ext)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        name = arguments?.getString(ARG_NAME)
        ext = arguments?.getString(ARG_EXT)
    }
    /**
     * The button starts disabled because no file is attached yet; open(File) enables it later.
     */
    override fun onCreatedDocumentView(container: ViewGroup): View{
        val view = layoutInflater.inflate(R.layout.p_session_fragment_unsupported_file, container, false)
        view.findViewById<TextView>(com.branoro.connect.R.id.name)!!.text=name
        view.findViewById<McButton>(com.branoro.connect.R.id.button)!!.isEnabled=false
        return view
    }
    override fun open(file: File){
        // Reports the document as loaded with 0 at once, before any view update; the listener is
        // inherited and may be null.
        mDocumentLoadListener?.onDocumentLoaded(0)
        // An extension passed through the arguments takes precedence; only when it is null or
        // empty is it derived from the file itself.
        if(ext.isNullOrEmpty()){
            ext=FileUtils.getFileExtension(file)
        }
        // view is null before onCreateView and after the view is destroyed, and then these updates
        // are skipped without error.
        view?.findViewById<ImageView>(com.branoro.connect.R.id.icon)?.setImageResource(FileUtil.getFileIcon(ext))
        view?.findViewById<TextView>(com.branoro.connect.R.id.name)?.text=name
        view?.findViewById<McButton>(com.branoro.connect.R.id.button)?.isEnabled=true
        // Builds an implicit intent whose action is this app's package name plus
        // ".FileEntryActivity", and sends along the file path, the display name and userForeign =
        // true.
        view?.findViewById<McButton>(com.branoro.connect.R.id.button)?.setOnClickListener { var s= it.context.packageName+".FileEntryActivity"
            var intent= Intent(s)
            intent.putExtra("path",file.path)
            intent.putExtra("name",name)
            intent.putExtra("userForeign",true)
            startActivity(intent)
        }
    }

    /**
     * No external intent is offered for this kind of file.
     */
    override fun getExtIntent(): Intent? {
        return null
    }


    /**
     * Each remaining overload funnels into open(File).
     */
    override fun open(path: String) {
        open(File(path))
    }

    override fun open(file: File, password: String?) {
        open(file)
    }

    override fun open(file: File, password: String?, ext: String?) {
        open(file)
    }
    override fun open(path: String, password: String?) {
        open(path)
    }
    override fun open(path: String, password: String?, ext: String?) {
        open(path)
    }
}
