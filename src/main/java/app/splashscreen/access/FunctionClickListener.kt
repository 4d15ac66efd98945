package app.splashscreen.access

import android.view.View

/**
 * Helper permettant de transformer une fonction (p) -> { ... } en click listener
 */
class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
  /**
   * Forwards the clicked view to the wrapped function.
   */
  override fun onClick(view: View) = action(view)
}
