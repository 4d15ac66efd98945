/*
 * Refreshes the owning fragment's controller, when one exists, on every text submission; the
 * submitted text and index are unused.
 */
package app.ar.visualization

import app.listener.TextListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class PhotoClickListener(private val owner: BaseFragment<*>) : TextListener {
    override fun onTextSubmitted(photo: String?, index: Int) {
        owner.controller?.refresh()
    }
}
