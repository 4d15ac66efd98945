/*
 * Shows the photos of a PhotoScreen tab full screen in a ViewPager, one page per photo. onAttach
 * fetches and initialises the tab. onCreateView builds a fresh PhotoPagerAdapter filled with that
 * tab's photos and opens it at the position given in the arguments. Tapping the root view or the
 * close button sends a back press to the activity, and onDetach clears the tab reference.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager as InnersenseViewPager
import app.cart.adapter.PhotoPagerAdapter
import app.common.ScalePolicy
import app.controller.PhotoScreen
import app.showcase.BaseContent
import app.ar.visualization.PhotoClickListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton

class ToolAlbumFullscreen : BaseFragment<ToolAlbumFullscreen.FullscreenViewHolder>() {

    private var albumController: PhotoScreen? = null
    private var pagerAdapter: PhotoPagerAdapter? = null

    /**
     * This is false both when the tab has no photos and when no tab is attached, because a null
     * controller makes the comparison false.
     */
    override fun isEnabled() = albumController?.hasPhotos() == true

    class FullscreenViewHolder(root: View) : BaseContent(root) {

        lateinit var pager: InnersenseViewPager

        lateinit var closeButton: TalrerelButton

        /**
         * The lateinit fields are filled here, and the close button is forced visible whatever its
         * visibility in the layout.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            pager = findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
            closeButton = findView(R.id.fragment_fullscreen_album_close) as TalrerelButton
            closeButton.visibility = View.VISIBLE
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        albumController = controller!!.getTab(targetedController!!) as PhotoScreen
        albumController!!.init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fullscreen_album, container, false).also {

            setupViewHolder(it, savedInstanceState)

            withView {
                root.setOnClickListener { requireActivity().onBackPressed() }
                closeButton.setOnClickListener { requireActivity().onBackPressed() }

                // A new adapter is made each time the view is created, so pages from an earlier
                // view are not carried over.
                pagerAdapter = PhotoPagerAdapter().apply {
                    setPhotoStyle(ScalePolicy.FIT_CENTER)
                    setQuality(Bitmap.Config.ARGB_8888)
                    showFeedback = false
                }
                pagerAdapter!!.apply {
                    clearPhotos()
                    // With no tab attached this falls back to an empty list, which gives a pager
                    // with no pages.
                    addPhotos(albumController?.getPhotos() ?: emptyList())
                    photoListeners.add(PhotoClickListener(this@ToolAlbumFullscreen))
                }
                pager.adapter = pagerAdapter

                // The arguments must be set or the !! throws, and a missing key reads as 0, the
                // first page.
                val position: Int = arguments!!.getInt("INITIAL_POSITION_KEY", 0)
                // Position 0 is skipped because the pager starts there anyway; for example, a
                // value of 3 opens the fourth photo.
                if (position != 0)
                    pager.currentItem = position
            }
        }
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }

    override fun createViewHolder(root: View): FullscreenViewHolder {
        return FullscreenViewHolder(root)
    }

}
