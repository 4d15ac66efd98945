/*
 * Shows the photos of a PhotoScreen tab as a vertical list. onAttach fetches and initialises the
 * tab chosen by targetedController. onCreate builds a PhotoAdapter that reports its events to that
 * tab, and onCreateView binds the adapter to the RecyclerView with spacing and an empty view.
 * onDetach clears the tab reference.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerBuilder
import app.cart.adapter.PhotoAdapter
import app.common.ScalePolicy
import app.controller.PhotoScreen
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.recycler.LayoutManagerCachingLinear

class ToolAlbum : BaseFragment<ToolAlbum.AlbumViewHolder>() {

    var albumController: PhotoScreen? = null
    var adapter: PhotoAdapter? = null

    class AlbumViewHolder(root: View) : BaseContent(root) {

        /**
         * Both fields are assigned in onCreate2, and reading either one before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var recycler: RecyclerView
        lateinit var emptyView: View

        override fun onCreate2(savedInstanceState: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView
            emptyView = findView(android.R.id.empty)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // targetedController must be non-null when the fragment attaches, or the !! throws.
        albumController = controller!!.getTab(targetedController!!) as PhotoScreen
        albumController!!.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = PhotoAdapter(this, 0f).apply {
            photoSize = resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            photoStyle = ScalePolicy.FIT_CENTER
            bitmapConfig = Bitmap.Config.ARGB_8888
            // The fragment lifecycle runs onAttach before onCreate, so albumController is already
            // set here.
            listeners.add(albumController!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album, container, false).also {

            // This call comes before withView because the block reads the holder's recycler and
            // emptyView.
            setupViewHolder(it, savedInstanceState)

            withView {
                val builder = RecyclerBuilder()
                builder.recyclerView = recycler
                builder.adapter = adapter!!
                builder.layoutManager = LayoutManagerCachingLinear(recycler.context, RecyclerView.VERTICAL, false)
                recycler.layoutManager = builder.layoutManager
                builder.animateChanges = false
                // 6dp between the photos
                builder.addSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).toInt())
                builder.setEmptyView(emptyView)
                addRecyclerBuilder(builder)
            }
        }
    }

    override fun createViewHolder(root: View): AlbumViewHolder {
        return AlbumViewHolder(root)
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }

}
