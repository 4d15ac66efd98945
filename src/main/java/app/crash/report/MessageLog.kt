/*
 * Appends the message as a single line, and does nothing when it is null.
 */
package app.crash.report

/**
 * Dumps a message
 */
class MessageLog(private val message: String?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        message?.let {
            log.add(it)
        }
    }
}
