package app.ar.visualization

import android.view.View
import android.view.ViewGroup
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import com.bumptech.glide.Glide

/**
 * Safely hides a view, and forgets any pending glide stuff.
 *
 * @param toHide Which view to alpha out.
 * @param view View to disassociate with Glide.
 */
internal class FadeOutRunnable(private val toHide: ViewGroup, private val view: View) : Runnable {
    override fun run() {
        // The fade starts before Glide clears the view.
        AnimationBuilder(toHide, AnimationType.ALPHA_OUT).start()
        // Clearing uses the view's own context, so this needs a view still attached to a live
        // context.
        Glide.with(view.context).clear(view)
    }
}
