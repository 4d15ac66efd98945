/*
 * Declares one nullable property only; a host with no shortcut listener returns null.
 */
package app.home.buttons

import app.listener.ShortcutListener

/**
 * Screen holding a search button; its shortcut listener, when set, takes the search clicks.
 */
interface SearchHost {
    val shortcutListener: ShortcutListener?
}
