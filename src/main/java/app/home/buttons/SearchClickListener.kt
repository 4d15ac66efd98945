package app.home.buttons

import android.view.View

/**
 * OnClickListener for the search button
 */
class SearchClickListener(private val host: SearchHost) : View.OnClickListener {
    /**
     * Nothing happens when the host has no shortcut listener.
     */
    override fun onClick(v: View?/* unused*/) {
        // Same as a shortcut click with empty text
        host.shortcutListener?.onShortcutClicked(null /* no text */)
    }
}
