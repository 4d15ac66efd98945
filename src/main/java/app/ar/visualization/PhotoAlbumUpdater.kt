/*
 * Rebuilds the album's item list from its controller's photos, making one item per photo together
 * with its index. The new list is handed to the adapter by posting an update to the adapter's
 * handler.
 */
package app.ar.visualization

import app.adapter.ItemsUpdateRunnable
import com.talrerel.osmose.android.activities.fragments.visualization.ToolAlbum

internal class PhotoAlbumUpdater(private val album: ToolAlbum) : (ToolAlbum.AlbumViewHolder) -> Unit {
    override fun invoke(receiver: ToolAlbum.AlbumViewHolder) {
        val controller = album.albumController!!
        val list = ArrayList<Any>()
        for ((index, item) in controller.getPhotos().withIndex()) {
            album.adapter!!.run { list.add(createPhotoItem(index, item)) }
        }
        val adapter = album.adapter!!
        adapter.handler.post(ItemsUpdateRunnable(adapter, list))
    }
}
