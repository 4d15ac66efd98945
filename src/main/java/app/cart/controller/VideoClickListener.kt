/*
 * Click listener that opens the video screen for a fixed video id on the owner's activity, doing
 * nothing while the owner is not ready.
 */
package app.cart.controller

import android.view.View
import com.talrerel.osmose.android.activities.VideoActivity
import java.util.concurrent.atomic.AtomicReference

internal class VideoClickListener(
    private val videoId: String,
    private val owner: SettingsController,
    ref: AtomicReference<Int?>
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (owner.ready) {
            VideoActivity.start(owner.activity!!, videoId)
        }
    }
}
