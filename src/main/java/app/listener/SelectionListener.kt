package app.listener

import app.chooser.items.MenuItem2

interface SelectionListener {
    /**
     * Called with the chosen menu item.
     */
    fun onItemSelected(mdi: MenuItem2)
}
