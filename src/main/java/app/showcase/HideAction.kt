package app.showcase

import android.view.View

/**
 * Same hiding steps as the close button in Showcase: empties the container, collapses it, then
 * runs the showcase's onDismiss, if any.
 */
class HideAction(val showcase:Showcase) : Function0<Unit> {
  override fun invoke(){
    showcase.container.removeAllViews()
    showcase.container.visibility = View.GONE
    showcase.onDismiss?.invoke()
  }
}
