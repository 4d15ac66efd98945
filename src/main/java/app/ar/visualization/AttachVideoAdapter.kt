/*
 * A function applied to the videos tool's view holder. It binds the shared adapter to the holder's
 * list and routes the adapter's clicks to the tool.
 */
package app.ar.visualization

import app.cart.adapter.VideoAdapter
import com.talrerel.osmose.android.activities.fragments.visualization.ToolVideos

/**
 * Attaches the video adapter to the tool's list and makes the tool the receiver of its clicks.
 */
class AttachVideoAdapter(
    private val tool: ToolVideos,
    private val adapter: VideoAdapter
) : (ToolVideos.ToolVideosViewHolder) -> Unit {
    override fun invoke(view: ToolVideos.ToolVideosViewHolder) {
        // The listener is set on every call, even when the adapter is already attached.
        adapter.listener = tool
        // Setting the same adapter again is skipped so the list keeps its scroll position.
        if (view.recycler.adapter !== adapter) {
            view.recycler.adapter = adapter
        }
    }
}
