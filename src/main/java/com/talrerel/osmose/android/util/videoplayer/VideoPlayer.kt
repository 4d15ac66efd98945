/*
 * Fragment that plays one video with ExoPlayer inside a host container. show() places it with the
 * url and close-button flag as arguments. onCreateView inflates the layout hidden, onViewCreated
 * builds and starts the player, and the player's callbacks set visibility, resize the aspect frame
 * and close at the end. close() runs at most once: it fires the host's close action, removes the
 * fragment and asks the host to leave. onDestroyView releases the player and reports the closure.
 * The host is looked up on each use, as the parent fragment or else the activity.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoSize
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Plays one video (a local path or a url) in the container it is shown in. Its host, the parent
 * fragment or else the activity, is told when the player opens and closes when it implements
 * [Listener].
 */
class VideoPlayer : Fragment() {

    interface Listener {
        /** Run when the video is closed, before the player is removed. */
        val onCloseAction: (() -> Unit)?
            get() = null

        fun onPlayerOpened(videoPlayer: VideoPlayer) {}

        fun onPlayerClosed(videoPlayer: VideoPlayer) {}

        /** Asks the host to leave the video once it has been closed. */
        fun closeVideo() {}
    }

    /**
     * Looks up the layout's views once, and a missing id throws when the holder is created. The
     * aspect frame sits inside the PlayerView and is found on its first use.
     */
    class Holder(val view: View) {
        val playerView: PlayerView = view.findViewById<PlayerView>(R.id.video_player_view)!!
        val aspectRatioFrame: Lazy<AspectRatioFrameLayout> = lazy {
            playerView.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)!!
        }
        val closeButton: View = view.findViewById<View>(R.id.video_player_close)!!
    }

    private var holder: Holder? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Makes close() run its host callbacks and removal once, even when playback ends after the
     * button was tapped.
     */
    private var closed = false

    /**
     * Computed on each access, so it follows the current parent or activity. It is null when
     * neither implements Listener.
     */
    private val listener: Listener?
        get() = parentFragment as? Listener ?: activity as? Listener

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // After onDestroyView the holder is null and the state change is not applied to any
            // view.
            holder?.let(VisibilitySetter(state))
            // Reaching the end closes the player just as the close button does.
            if (state == Player.STATE_ENDED) close()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // AspectRatioUpdater takes height before width, then the pixel ratio.
            holder?.let(AspectRatioUpdater(videoSize.height, videoSize.width, videoSize.pixelWidthHeightRatio))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.video_player, container, false).also { view ->
            // Hidden until the player is ready, so no black frame shows while it buffers
            view.visibility = View.INVISIBLE
            holder = Holder(view).apply {
                // getBoolean returns false when the flag is absent, so the button stays gone.
                closeButton.visibility = if (requireArguments().getBoolean(CLOSE_BUTTON_KEY)) View.VISIBLE else View.GONE
                closeButton.setOnClickListener { close() }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing url throws here, and show() always sets one.
        val url = requireArguments().getString(URL_KEY)!!
        player = SimpleExoPlayer.Builder(requireContext()).build().also {
            it.addListener(playerListener)
            holder!!.playerView.player = it
            it.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            // Playback starts as soon as buffering allows, with no tap needed.
            it.playWhenReady = true
            it.prepare()
        }
        listener?.onPlayerOpened(this)
    }

    override fun onPause() {
        // The video stays paused afterwards, since no resume step restarts it.
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The listener is removed before release so no callback reaches the holder being cleared.
        player?.let {
            it.removeListener(playerListener)
            it.release()
        }
        player = null
        holder = null
        // Runs after the player is released and the holder dropped, so the host sees the player
        // already gone.
        listener?.onPlayerClosed(this)
        super.onDestroyView()
    }

    /** Stops the video, removes the player from its container and lets the host leave it. */
    fun close() {
        if (closed) return
        closed = true
        val host = listener
        // The host's close action runs before the fragment is removed.
        host?.onCloseAction?.invoke()
        // A fragment not yet added skips the removal and still notifies the host.
        if (isAdded) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        host?.closeVideo()
    }

    companion object {
        private const val TAG = "VideoPlayer"
        private const val URL_KEY = "url"
        private const val CLOSE_BUTTON_KEY = "close_button"

        /**
         * Shows the video in the container, in place of any video already shown there.
         *
         * @param closeButton true to show a button that closes the video
         */
        fun show(fragmentManager: FragmentManager, container: View, url: String, closeButton: Boolean?) {
            // A null closeButton counts as false.
            val player = VideoPlayer().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putBoolean(CLOSE_BUTTON_KEY, closeButton == true)
                }
            }
            // replace drops any fragment already in that container, so a second call swaps the
            // video. The container must have an id.
            fragmentManager.beginTransaction().replace(container.id, player, TAG).commitAllowingStateLoss()
        }

        /** The introductive video of this app, or null when it has none. */
        fun findVideo(context: Context): String? =
            if (ModelConfiguration.isIntroductiveVideoEnabled) {
                // A blank resource string counts as no video.
                context.getString(R.string.introductive_video_url).ifBlank { null }
            } else {
                null
            }

        /** The video shown once on the home screen. */
        fun getHomeVideoId(context: Context): String? = findVideo(context)

        /** The company's introductive video, replayed from the settings. */
        fun getCompanyUrl(context: Context): String? = findVideo(context)
    }
}
