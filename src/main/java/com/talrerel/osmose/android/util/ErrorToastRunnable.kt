/*
 * Shows the throwable's message in a long toast over the given activity, packaged as a Runnable
 * for a caller to run.
 */
package com.talrerel.osmose.android.util

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

class ErrorToastRunnable(private val activity: FragmentActivity, private val error: Throwable) : Runnable {
    override fun run() {
        Toast.makeText(
            activity,
            error.message,
            Toast.LENGTH_LONG
        ).show()
    }
}
