/*
 * A ViewPager album of the current furniture configuration's photos. onAttach takes the
 * ConfigurationPresenter from the catalog tab and adds this fragment to it. onCreateView then
 * builds a PhotoPagerAdapter, filling it only if the state is already configured, and opens the
 * requested page. apply() is the ConfigurationReset callback: it refills the same adapter when the
 * configuration changes. onDetach removes the fragment from the presenter.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import app.description.DatasheetHost
import app.description.FurnitureAlbumClickListener
import app.description.FurnitureAlbumPageListener
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager as InnersenseViewPager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.PhotoPagerAdapter
import app.catalog.view.CatalogView as CatalogController
import app.configuration.view.ConfigurationPresenter
import app.configuration.view.ConfigurationReset
import com.talrerel.osmose.android.jcbordelet.R
import app.showcase.BaseContent
import app.common.ScalePolicy

/**
 * Full-screen album of the configured furniture photos; it joins the presenter's item list while
 * attached.
 */
class FurnitureAlbumFragment : BaseFragment<FurnitureAlbumFragment.AlbumViewHolder>(), ConfigurationReset, DatasheetHost {
    class AlbumViewHolder(root: View) : BaseContent(root) {
        /**
         * The lazy lookup runs on the first read of pager.value, not when the holder is built.
         */
        val pager: Lazy<InnersenseViewPager> = lazy {
            findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
        }
    }

    /**
     * Stays null until onCreateView runs; apply() returns early before then.
     */
    var adapter: PhotoPagerAdapter? = null

    override var configurationPresenter: ConfigurationPresenter? = null

    /**
     * Does nothing while there is no adapter, no presenter, no state, or an unconfigured state.
     * Otherwise the photos are cleared before the new list is added, so the album is replaced
     * rather than appended to.
     */
    override fun apply() {
        val adapter = adapter ?: return
        val presenter = configurationPresenter ?: return

        presenter.state?.let {
            if (it.isConfigured) {
                adapter.clearPhotos()
                adapter.addPhotos(
                    configurationPresenter!!.state.configuration!!.furniture().albumPhotos()
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_fullscreen_album)
        withView(fun(h: AlbumViewHolder) {
            root.setOnClickListener(FurnitureAlbumClickListener(this))
            // Photos are fit-centered and decoded as ARGB_8888, with feedback turned off.
            adapter = PhotoPagerAdapter().apply {
                setPhotoStyle(ScalePolicy.FIT_CENTER)
                setQuality(Bitmap.Config.ARGB_8888)
                showFeedback = false
                notifyDataSetChanged()

                // Relies on configurationPresenter being set, which onAttach does before Android
                // calls onCreateView.
                if (configurationPresenter!!.state.isConfigured) {
                    addPhotos(
                        configurationPresenter!!.state.configuration!!.furniture().albumPhotos()
                    )
                }

                photoListeners.add(
                    FurnitureAlbumPageListener(this@FurnitureAlbumFragment, h)
                )
            }.also { h.pager.value.adapter = it }

            // The starting page comes from the arguments and defaults to 0. Page 0 is skipped
            // because a ViewPager already starts there.
            val position = arguments!!.getInt("INITIAL_POSITION_KEY", 0)
            if (position != 0) {
                h.pager.value.currentItem = position
            }
        })
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The targeted tab must be a CatalogView, or the cast throws.
        configurationPresenter = (controller!!.getTab(targetedController!!) as CatalogController).configurationPresenter
        // Added while the album is attached and removed in onDetach, so the presenter holds
        // it only while attached.
        configurationPresenter!!.addItem(this)
    }

    override fun onDetach() {
        configurationPresenter?.removeItem(this@FurnitureAlbumFragment)
        configurationPresenter = null
        super.onDetach()
    }

    override fun createViewHolder(root: View) = AlbumViewHolder(root)
}
