/*
 * Click listener that ignores the clicked view and runs the action.
 */
package app.catalog.actions

import android.view.View

class RunnableClickListener(
    private val action: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
