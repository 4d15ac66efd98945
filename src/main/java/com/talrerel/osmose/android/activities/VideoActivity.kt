/*
 * Plays a video fullscreen from a URL passed in the intent and acts as its own VideoPlayer
 * listener. start adds the URL extra when one is given and fades the new screen in. onCreate shows
 * the player over the video_background view only when the URL is present. Both the back press and
 * the player's close request go through closeVideo, which marks the home-screen video as
 * displayed, finishes and fades out.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.parameters.AppParameters
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

/**
 * A fullscreen video activity
 */
class VideoActivity : AppCompatActivity(), VideoPlayer.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)
        val url = intent.getStringExtra(VIDEO_URL_KEY)
        // With no URL extra no player is shown, and the activity stays on its empty layout until
        // back is pressed.
        if (url != null) {
            VideoPlayer.show(supportFragmentManager, findViewById<View>(R.id.video_background)!!, url, null)
        }
    }

    override fun onBackPressed() {
        // Back does not use the default handling, so even this path records the video as
        // displayed.
        closeVideo()
    }

    /**
     * Null supplies no extra action for the player to run on close.
     */
    override val onCloseAction: (() -> Unit)?
        get() = null

    override fun onPlayerOpened(videoPlayer: VideoPlayer) {}

    override fun onPlayerClosed(videoPlayer: VideoPlayer) {}

    override fun closeVideo() {
        AppParameters.setScreenDisplayed(this, "HOME_SCREEN_VIDEO_ID")
        finish()
        // The fade is set right after finish() so it replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        private const val VIDEO_URL_KEY = "url_key"
        /**
         * Starts the video player
         *
         * @param parent   The parent activity, used to start the video activity
         * @param videoUrl The url pointing to the video to show
         */
        fun start(parent: Activity, videoUrl: String?) {
            with(Intent(parent, VideoActivity::class.java)) {
                if (videoUrl != null) {
                    putExtra(VIDEO_URL_KEY, videoUrl)
                }
                parent.startActivity(this)
                // This is called on the parent right after startActivity so the fade applies to
                // opening the video screen.
                parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}
