/*
 * Wraps a Kotlin lambda as a View.OnClickListener and passes the clicked view straight through to
 * it.
 */
package app.ar.visualization

import android.view.View

class ClickListenerAdapter(val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action(v)
    }
}
