/*
 * Lists the videos of the currently configured furniture in a grid and plays a tapped video in a
 * VideoPlayer over the container. onCreate builds the VideoAdapter and loads the sorted videos
 * asynchronously, but only when the furniture id argument matches the scene's single
 * configuration. onCreateView wires the recycler, empty view and title bar, and onStart attaches
 * the adapter. At most one player is requested at a time: playerStarting and videoPlayer, which
 * the player's open and close callbacks update, block a second request. isEnabled both reports on
 * an open player and closes it.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerBuilder
import app.adapter.BaseItemAdapter.DataListener
import app.ar.visualization.AttachVideoAdapter
import app.ar.visualization.CloseTitleBar
import app.cart.adapter.VideoAdapter
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.listener.VideoListener
import app.showcase.BaseContent
import app.showcase.FadeController
import app.configuration.ConfigPointView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.GridLayoutManager
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.osmose.core.model.objects.server.Video

class ToolVideos : BaseFragment<ToolVideos.ToolVideosViewHolder>(), VideoListener, DataListener, VideoPlayer.Listener {

  // region Inner classes
  class ToolVideosViewHolder(root: View) : BaseContent(root) {

    /**
     * Assigned in onCreate2; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var loadingView: FadeController
    val toolbar by lazy { CloseTitleBar(findView(R.id.fragment_videos_title)) }
    val recycler by lazy { findView<RecyclerView>(R.id.recycler) }
    val emptyText by lazy { findView<TalrerelTextView>(android.R.id.empty) }
    val container by lazy { findView<TalrerelFrameLayout>(R.id.fragment_videos_container) }

    override fun onCreate2(savedInstanceState: Bundle?) {
      val loadingText = getFlavorString(R.string.loading)
      // The loading text is set before the controller is stored, so the flavor string is already
      // in place when the layout first shows.
      FadeController(root.findViewById(R.id.item_loading_layout)).let { loader ->
        loader.view.findViewById<TextView>(R.id.item_loading_text).text = loadingText
        loadingView = loader
      }
      emptyText.text = getFlavorString(R.string.sentence_empty_generic)
      // The title bar has its own lifecycle, started here and released in onRelease.
      toolbar.onCreate2(savedInstanceState)
    }

    override fun onRelease() {
      toolbar.onRelease()
    }
  }

  // endregion

  private var videoPlayer: VideoPlayer? = null
  /**
   * Set when a play request is sent and cleared by either player callback. Together with
   * videoPlayer, it stops a second player from being requested while one is opening or open.
   */
  private var playerStarting = false
  private var toolboxEnabled = false
  private var adapter: VideoAdapter? = null

  /**
   * Returns a reset that switches the toolbox to NO_TOOLBOX only while toolboxEnabled is true;
   * otherwise it returns no action.
   */
  override val toolboxResetAction: (() -> Unit)?
    get() = if (toolboxEnabled) {
      { AppController.getApiClient().toolboxController().setMode(ConfigPointView.ToolboxMode.NO_TOOLBOX) }
    } else {
      null
    }

  /**
   * Returns true only when a player is open, and closes that player as a side effect, so each true
   * answer also dismisses the video.
   */
  override fun isEnabled(): Boolean =
    when (videoPlayer) {
      null -> false
      else -> true.also { videoPlayer!!.close() }
    }

  override fun createViewHolder(view: View): ToolVideosViewHolder {
    return ToolVideosViewHolder(view)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The adapter sends clicks back through this fragment; onCreateView relies on the adapter
    // being non-null.
    adapter = VideoAdapter(this).also {
      it.listener = this
    }
    // The videos of the furniture that AddVideosFragment opened the tool for, in the catalog's order
    val furnitureId = arguments?.getLong("VideoListFurnitureKey")
    // If the argument is missing or the configured furniture has another id, takeIf yields null
    // and no items are set.
    AppController.getApiClient().sceneController().currentState.getSingleConfiguration()?.furniture()
      ?.takeIf { it.id() == furnitureId }
      ?.let { furniture -> adapter!!.setItemsAsync(furniture.videos.sorted().map { adapter!!.VideoItem(it) }) }
  }

  override fun onDataChanged() {
    withView { loadingView.runPendingDelayed() }
  }

  fun onDataLoading() {}

  override fun onVideoClicked(video: Video?) {
    withView {
      // A null video, or a video with no path or URL, is ignored.
      video?.videoPathOrUrl()?.let { path ->
        if (playerStarting || videoPlayer != null) {
          // Returning from withView drops the tap while a player is starting or already shown.
          return@withView
        } else {
          playerStarting = true
        }

        // The player is hosted in the child fragment manager inside the container view; its open
        // and close callbacks update the guard fields.
        VideoPlayer.show(
          childFragmentManager,
          container,
          path,
          true
        )
      }
    }
  }

  override fun onPlayerOpened(videoPlayer: VideoPlayer) {
    this.videoPlayer = videoPlayer
    playerStarting = false
  }

  override fun onPlayerClosed(videoPlayer: VideoPlayer) {
    // Clearing both fields lets the next tap open a new player.
    this.videoPlayer = null
    playerStarting = false
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflateView(inflater, container, savedInstanceState, R.layout.fragment_videos).also {
      withView {
        toolbar.setTitle(getFlavorString(R.string.videos_title), false)
        toolbar.setContentShown(bottomMenu, false)
        recycler.setHasFixedSize(true)
        // The GridLayoutManager starts with one column, and the builder's span count makes it 3 on
        // tablets and 1 elsewhere; adapter!! relies on onCreate having run first.
        addRecyclerBuilder(
          RecyclerBuilder().setRecyclerView(
            recycler
          ).setAdapter(adapter!!).setEmptyView(emptyText).setLayoutManager(
            GridLayoutManager(
              recycler.context,
              1,
              RecyclerView.VERTICAL,
              false
            )
          ).setSpanCount(if (isTablet) 3 else 1)
            .addSpacing(resources.getDimensionPixelOffset(R.dimen.video_recyclers_itemsmargin))
            .setDataListener(this@ToolVideos)
        )
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // Skipped when there is no adapter; otherwise, each time the fragment starts, withView runs an
    // AttachVideoAdapter built from this fragment and the adapter.
    adapter?.run {
      withView(AttachVideoAdapter(this@ToolVideos, this))
    }
  }
}
