package app.listener

import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/**
 * Listener to receive event on shortcut click.
 */
interface ShortcutListener {
    /**
     * Called with the clicked shortcut.
     */
    fun onShortcutClicked(shortcut: HomePageShortcut?)
}
