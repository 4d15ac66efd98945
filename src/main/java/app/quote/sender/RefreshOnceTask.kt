/*
 * Runnable that makes its ProcessingDialog update its state views when run.
 */
package app.quote.sender

class RefreshOnceTask(private val owner: ProcessingDialog) : Runnable {
    override fun run() {
        owner.updateStateViews()
    }
}
