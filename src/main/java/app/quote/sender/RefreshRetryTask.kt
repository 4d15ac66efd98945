/*
 * Same as RefreshOnceTask: running it calls updateStateViews on the owning ProcessingDialog.
 */
package app.quote.sender

class RefreshRetryTask(private val owner: ProcessingDialog) : Runnable {
    override fun run() {
        owner.updateStateViews()
    }
}
