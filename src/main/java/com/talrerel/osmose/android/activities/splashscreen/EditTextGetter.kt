/*
 * Returns the login field for index 0 or the password field for index 1 from the ViewHolder passed
 * as target, and registers no animation for either.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.widget.EditText
import com.talrerel.osmose.android.jcbordelet.R

class EditTextGetter(val index: Int, val target: Any) :
    (() -> EditText) {
    override fun invoke(): EditText {
        val holder = target as SplashScreenActivity.ViewHolder
        return when (index) {
            0 -> holder.findView<EditText>(R.id.login_field)
            1 -> holder.findView<EditText>(R.id.password_field)
            else -> throw NullPointerException()
        }
    }
}
