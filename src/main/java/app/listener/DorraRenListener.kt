/*
 * Declares paired callbacks that report when a DorraRenItem part is selected or deselected, with
 * its list position.
 */
package app.listener

import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem

/**
 * [DorraRenItem] selection events.
 */
interface DorraRenListener {
    fun onPartSelected(part: DorraRenItem, position: Int)
    fun onPartDeselected(part: DorraRenItem, position: Int)
}
