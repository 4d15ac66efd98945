/*
 * Returns one of five login-flow views from the ViewHolder passed as target, chosen by index 0 to
 * 4. Indexes 0, 2 and 3 are the login field wrapper, the offline mode switch layout and the
 * password field wrapper. Each call records an expand and collapse height animation pair for them
 * in animationsByView, replacing any earlier entry for the same view. The two next buttons at
 * indexes 1 and 4 are returned with no entry, and other indexes throw.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.jcbordelet.R

class ViewGetter(val index: Int, val target: Any) :
    (() -> View) {
    override fun invoke(): View {
        val holder = target as SplashScreenActivity.ViewHolder
        return when (index) {
            0 -> {
                val view = holder.findView<View>(R.id.login_field_wrapper)
                holder.animationsByView[view] = Pair(
                    AnimationType.EXPAND_HEIGHT,
                    AnimationType.COLLAPSE_HEIGHT
                )
                view
            }
            1 -> holder.findView<View>(R.id.login_next_button)
            2 -> {
                val view = holder.findView<View>(R.id.splashscreen_offlinemode_switch_layout)
                holder.animationsByView[view] = Pair(
                    AnimationType.EXPAND_HEIGHT,
                    AnimationType.COLLAPSE_HEIGHT
                )
                view
            }
            3 -> {
                val view = holder.findView<View>(R.id.password_field_wrapper)
                holder.animationsByView[view] = Pair(
                    AnimationType.EXPAND_HEIGHT,
                    AnimationType.COLLAPSE_HEIGHT
                )
                view
            }
            4 -> holder.findView<View>(R.id.password_next_button)
            else -> throw NullPointerException()
        }
    }
}
