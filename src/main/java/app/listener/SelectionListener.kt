/*
 * Declares a callback that receives the chosen menu item.
 */
package app.listener

import app.chooser.items.ChooserMenuItem

interface SelectionListener {
    fun onItemSelected(mdi: ChooserMenuItem)
}
