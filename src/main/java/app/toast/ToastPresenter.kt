/*
 * Declares showMessage as the only abstract method. show is a default that forwards to it, so
 * implementations supply only showMessage.
 */
package app.toast

import android.content.Context

/**
 * Shows a short message to the user; AppInitializer registers one in ToastPresenterHolder.
 */
interface ToastPresenter {

    fun showMessage(context: Context, text: String, durationLong: Boolean)

    /** The same as showMessage. */
    fun show(context: Context, text: String, durationLong: Boolean) = showMessage(context, text, durationLong)
}
