/*
 * Builds a new SplashScreenActivity.ViewHolder around the given root view on each call.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

object ViewHolderFactory : ((View) -> SplashScreenActivity.ViewHolder) {
    override fun invoke(view: View) = SplashScreenActivity.ViewHolder(view)
}
