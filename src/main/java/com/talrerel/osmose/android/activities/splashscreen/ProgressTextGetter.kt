/*
 * Looks up the progress text (index 0) or the message text (index 1) from the ViewHolder passed as
 * target. Only the progress text has an expand and collapse height animation pair recorded in
 * animationsByView, and this happens on every call. The message view is returned without one, and
 * other indexes throw.
 */
package com.talrerel.osmose.android.activities.splashscreen

import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelTextView

/**
 * This class is responsible for giving the texts and to register the animations on UI components.
 */
class ProgressTextGetter(val index: Int, val target: Any) :
    (() -> TalrerelTextView) {

    override fun invoke(): TalrerelTextView {
        val holder = target as SplashScreenActivity.ViewHolder
        return when (index) {
            0 -> {
                val progressText =
                    holder.findView<TalrerelTextView>(R.id.splashscreen_progressbar_text)
                holder.animationsByView[progressText] = Pair(
                    AnimationType.EXPAND_HEIGHT,
                    AnimationType.COLLAPSE_HEIGHT
                )
                progressText
            }
            1 -> holder.findView<TalrerelTextView>(R.id.splashscreen_message)
            else -> throw NullPointerException()
        }
    }
}
