/*
 * Shows the album tool in the 3D side view container, reusing one already attached under the same
 * tag rather than adding a second, then binds it to a new PhotoAlbumUpdater.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.controller.NavigationScreen
import app.ar.visualization.PhotoAlbumUpdater
import app.ar.visualization.VisualizationScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R

object AddAlbumFragment : (VisualizationScreen, FragmentManager) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen, fm: FragmentManager) {
        // The cast is to a nullable ToolAlbum, so a missing tag gives null, but a fragment of
        // another type under this tag throws ClassCastException.
        var album: ToolAlbum? = fm.findFragmentByTag("tool_album_tag") as ToolAlbum?
        if (album == null) {
            val args = Bundle()
            BaseFragment.putOpeningArgs(args, BaseFragment.OpeningMode.NORMAL, NavigationScreen.ScreenPlacement.ALBUM)
            album = ToolAlbum()
            album.arguments = args
            fm.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                .add(
                    R.id.fragment_visualization_3d_sideview,
                    album,
                    "tool_album_tag"
                )
                .commitNow()
        }
        // Both branches reach this line; a new album has already been attached by commitNow, which
        // runs synchronously, so it is in the manager when withView runs.
        album.withView(PhotoAlbumUpdater(album))
    }
}
