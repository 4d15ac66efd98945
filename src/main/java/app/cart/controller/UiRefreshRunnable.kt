/*
 * Run on the UI thread by ChooserResultConsumer; if the screen is still ready, it posts a
 * RefreshAction there.
 */
package app.cart.controller

class UiRefreshRunnable(private val owner: ChooserResultConsumer<*>) : Runnable {

    override fun run() {
        owner.owner.outer.apply {
            if (ready) {
                activity!!.runOnUiThread(
                    RefreshAction(this)
                )
            }
        }
    }
}
