package app.showcase

import android.view.View

/**
 * [View.OnClickListener] with a lambda argument.
 */
class ClickActionListener(
    private val action: (View) -> Unit
) : View.OnClickListener {
    /**
     * Passes the clicked view to the lambda and returns its result.
     */
    override fun onClick(v: View) = action(v)
}
