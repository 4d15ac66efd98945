/*
 * Declares a callback that reports a changed category, which may be null, together with its
 * position.
 */
package app.listener

import app.dorraren.DorraRen

interface ItemChangeListener {
    fun onItemChanged(
        category: DorraRen.Category2?,
        position: Int
    )
}
