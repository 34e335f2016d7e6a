/*
 * Shows one remote image in a zoomable PhotoView. newInstance stores a name and URL in the
 * arguments Bundle, and onCreate copies them back into fields. onViewCreated then asks Glide to
 * load the URL into the inflated layout, with placeholder and error drawables. The arguments must
 * be set before onCreate, because the fields are only filled there.
 */
package com.branoro.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.chrisbanes.photoview.PhotoView
import com.branoro.ccs.R
import com.branoro.glide.GlideApp

import kotlin.jvm.JvmStatic

class PicViewerFragment : Fragment(){

    private var name: String? = null
    private var url: String?=null
    companion object {
        private const val ARG_NAME = "name"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(name:String?,url:String?): PicViewerFragment {
            val fragment = PicViewerFragment()
            val args = Bundle()
            args.putString(ARG_NAME, name)
            args.putString(ARG_URL, url)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        name = arguments?.getString(ARG_NAME)
        url = arguments?.getString(ARG_URL)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pic_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs after onCreateView, so this.view is the inflated layout, and the !! calls
        // throw if the previewer id is absent from it. Loading is skipped entirely when the
        // fragment has no context.
        context?.let {  GlideApp.with(it)
                .load(url)
                .placeholder(R.drawable.wrap_default_image_placeholder)
                .error(R.drawable.wrap_default_image_error)
                .into(this.view!!.findViewById<PhotoView>(com.branoro.connect.R.id.previewer_pic)!!)
        }

    }

}
