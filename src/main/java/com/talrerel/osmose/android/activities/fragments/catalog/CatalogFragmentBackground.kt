/*
 * Shows a full-screen background image for the catalogue as a child fragment in a dedicated
 * container, and swaps it as the selected image changes. Factory methods put either an image path
 * or an image resource id, plus a background colour resource, into the fragment arguments.
 * onCreateView reads them back: it colours the root view and loads the image into the holder's
 * image view with Glide. showBackground is the entry point callers use. It looks up the current
 * background by tag and adds, replaces or removes it in one synchronous transaction, with an
 * optional slide animation.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.configurator3.getRequestOptions
import app.catalog.child.mappers.CatalogBackgroundLoadListener
import app.catalog.child.mappers.CatalogBackgroundRetryListener
import app.catalog.actions.AnimationDirection
import app.showcase.BaseContent
import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class CatalogFragmentBackground : BaseFragment<CatalogFragmentBackground.BackgroundHolder>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! makes a null container throw a NullPointerException, so this fragment must always
        // be inflated into a parent view.
        ViewUtils.removeBackground(container!!)

        val mainView = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_catalog_background
        )

        withView {

            // With no arguments, neither the colour nor the image is set, and the view keeps its
            // layout defaults.
            arguments?.let { args ->
                this.container.setBackgroundResource(
                    args.getInt(
                        BACKGROUND_COLOR_KEY,
                        R.color.background
                    )
                )

                // If both keys are present the path wins. If neither is present, only the colour
                // is applied.
                when {
                    args.containsKey(IMAGE_PATH_KEY) ->
                        image.set(Glide.with(this@CatalogFragmentBackground)
                            .load(args.getString(IMAGE_PATH_KEY))
                            .apply(glideOptions)
                            .thumbnail(0.1f)
                            .listener(CatalogBackgroundLoadListener(this))
                        )
                    args.containsKey(IMAGE_ID_KEY) -> {
                        val imageId = args.getInt(IMAGE_ID_KEY)
                        image.set(Glide.with(this@CatalogFragmentBackground)
                            .load(imageId)
                            .apply(glideOptions)
                            .thumbnail(0.1f)
                            .listener(CatalogBackgroundRetryListener(this))
                        )
                    }
                }
            }
        }
        return mainView
    }

    override fun createViewHolder(root: View): BackgroundHolder = BackgroundHolder(root)

    class BackgroundHolder(root: View) : BaseContent(root) {
        // The holder expects the layout root to be the coloured container and its first child
        // (index 0) to be the image view.
        val container: ViewGroup by lazy {  root as ViewGroup }
        val image: TalrerelImageView by lazy { container.getChildAt(0) as TalrerelImageView }
    }

    companion object {
        /**
         * Shared by every instance. CENTER_CROP options are scaled by 0.75, so Glide loads the
         * image at three quarters of the target size.
         */
        val glideOptions: RequestOptions = getRequestOptions(ScalePolicy.CENTER_CROP).sizeMultiplier(0.75f)

        private const val IMAGE_ID_KEY = "IMAGE_ID_KEY"
        private const val IMAGE_PATH_KEY = "IMAGE_PATH_KEY"
        private const val BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_KEY"
        private const val FRAGMENT_BACKGROUND_TAG = "CatalogFragmentBackgroundTag"

        fun newInstanceWithImageId(
            imageId: Int,
            @ColorRes backgroundColor: Int
        ): CatalogFragmentBackground {
            val catalogFragmentBackground = CatalogFragmentBackground()

            val args = Bundle()
            args.putInt(IMAGE_ID_KEY, imageId)
            args.putInt(BACKGROUND_COLOR_KEY, backgroundColor)
            catalogFragmentBackground.arguments = args

            return catalogFragmentBackground
        }

        fun newInstanceWithImagePath(
            imagePath: String,
            @ColorRes backgroundColor: Int
        ): CatalogFragmentBackground {
            val catalogFragmentBackground = CatalogFragmentBackground()

            val args = Bundle()
            args.putString(IMAGE_PATH_KEY, imagePath)
            args.putInt(BACKGROUND_COLOR_KEY, backgroundColor)
            catalogFragmentBackground.arguments = args

            return catalogFragmentBackground
        }

        /**
         * The same two animations are used for both enter/exit and pop enter/pop exit. A null
         * direction returns the transaction untouched, so the change happens without animation.
         */
        fun withSlideAnimation(direction: AnimationDirection?, transaction: FragmentTransaction) : FragmentTransaction =
        when (direction) {
            AnimationDirection.REVERSE -> transaction.setCustomAnimations(
                R.anim.slide_in_left_fast,
                R.anim.slide_out_left_fast,
                R.anim.slide_in_left_fast,
                R.anim.slide_out_left_fast
            )
            AnimationDirection.NORMAL -> transaction.setCustomAnimations(
                R.anim.slide_in_right_fast,
                R.anim.slide_out_right_fast,
                R.anim.slide_in_right_fast,
                R.anim.slide_out_right_fast
            )
            null -> transaction
        }

        /**
         * There are four outcomes. A new path with no existing fragment adds one. A different path
         * replaces the existing fragment. The same path does nothing. A null path removes any
         * existing fragment. commitNow applies each change at once, so the next findFragmentByTag
         * call sees the result.
         */
        fun showBackground(pManager: FragmentManager, path: String?, direction: AnimationDirection?) {
            val fragment = pManager.findFragmentByTag(FRAGMENT_BACKGROUND_TAG) as CatalogFragmentBackground?

            //Bg fragment
            if (path != null) {
                if (fragment != null) {
                    // A background created by newInstanceWithImageId has no path here, so any
                    // non-null path counts as different and replaces it.
                    val currentPath = fragment.arguments?.getString(IMAGE_PATH_KEY, null)
                    if (path != currentPath) {
                        // The new fragment takes the colour the current one does not have, so
                        // successive images alternate their colour. For example, background
                        // followed by background_darker, then background again. A missing key or
                        // missing arguments falls back to R.color.background.
                        val backgroundFragment = when (fragment.arguments?.getInt(BACKGROUND_COLOR_KEY, R.color.background)
                            ?: R.color.background) {
                            R.color.background -> newInstanceWithImagePath(path, R.color.background_darker)
                            else -> newInstanceWithImagePath(path, R.color.background)
                        }

                        withSlideAnimation(direction, pManager.beginTransaction())
                            .replace(R.id.fragment_catalog_background_container, backgroundFragment, FRAGMENT_BACKGROUND_TAG)
                            .commitNow()
                    }
                } else {
                    val backgroundFragment = newInstanceWithImagePath(path, R.color.background)
                    withSlideAnimation(direction, pManager.beginTransaction())
                        .add(R.id.fragment_catalog_background_container, backgroundFragment, FRAGMENT_BACKGROUND_TAG)
                        .commitNow()
                }
            } else {
                if (fragment != null) {
                    withSlideAnimation(direction, pManager.beginTransaction())
                        .remove(fragment)
                        .commitNow()
                }
            }
        }
    }
}
