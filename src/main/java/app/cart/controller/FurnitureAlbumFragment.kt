/*
 * Screen that supplies the furniture photos of the current single configuration and shows a
 * clicked one full screen. A photo click replaces the top visualization container with a
 * ToolAlbumFullscreen fragment under a fixed tag, passing this screen's key and the clicked index.
 * closeAlbum removes that fragment by the same tag, and pausing closes the album and disposes the
 * subscriptions in photoState. Both actions do nothing until init has marked the screen ready.
 */
package app.cart.controller

import android.os.Bundle
import app.controller.NavigationScreen
import app.controller.PhotoScreen
import app.configurator2.SubscriptionBag
import app.controller2.AppController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Photo

class FurnitureAlbumFragment(
    instanceKey: NavigationScreen.ScreenPlacement
) : ActivityFragmentBase(instanceKey), PhotoScreen {

    private val photoState = SubscriptionBag()

    override fun onPause() {
        closeAlbum()
        photoState.disposeAll()
    }

    /**
     * Only a call made while not ready resets openingMode, so repeated calls keep the current
     * mode.
     */
    override fun init() {
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            ready = true
        }
    }

    /**
     * Returns a new empty list when there is no single configuration, so hasPhotos is then false.
     */
    override fun getPhotos(): MutableList<Photo> = AppController.getApiClient().currentState().getSingleConfiguration()?.let { it.furniture().photos() } ?: mutableListOf()

    override fun hasPhotos(): Boolean = getPhotos().isNotEmpty()

    fun closeAlbum(): Boolean {
        // True only when the screen is ready and the album fragment was found and removed.
        return if (ready) {
            val supportFragmentManager = activity!!.supportFragmentManager
            supportFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")?.let {
                // commitAllowingStateLoss lets this removal run from onPause even after the
                // activity state may already be saved.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(it).commitAllowingStateLoss()
                true
            } ?: false
        } else false
    }

    // The album's photo click (TextListener): the photo and its index in the album.
    override fun onTextSubmitted(
        photo: String?,
        position: Int
    ) {
        if (!ready) return
        activity!!.supportFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.fade_in, android.R.anim.fade_out
        ).replace(
            R.id.fragment_visualization_top_container,
            ToolAlbumFullscreen().apply {
                arguments =
                    Bundle().apply {
                        BaseFragment.putOpeningArgs(
                            this,
                            BaseFragment.OpeningMode.NORMAL,
                            this@FurnitureAlbumFragment.instanceKey
                        )
                        putInt("INITIAL_POSITION_KEY", position)
                    }
            },
            "FurnitureAlbumFragmentTag"
        ).commit()
    }
}
