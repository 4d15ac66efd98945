/*
 * Returns one of the splash screen buttons from the ViewHolder passed as target, chosen by index 0
 * to 4. On every call it also records an alpha fade-in and fade-out animation pair for that button
 * in the holder's animationsByView. Any other index throws.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.widget.Button
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.jcbordelet.R

class ButtonGetter(val index: Int, val target: Any) :
    (() -> Button) {
    override fun invoke(): Button {
        val holder = target as SplashScreenActivity.ViewHolder
        val buttonId = when (index) {
            0 -> R.id.login_button
            1 -> R.id.pause_resume_button
            2 -> R.id.skip_button
            3 -> R.id.stop_button
            4 -> R.id.update_button
            else -> throw NullPointerException()
        }
        val button = holder.findView<Button>(buttonId)
        holder.animationsByView[button] = Pair(
            AnimationType.ALPHA_IN,
            AnimationType.ALPHA_OUT
        )
        return button
    }
}
