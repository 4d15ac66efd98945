package app.core.common.data.database

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Serialises database work through a ReentrantLock. Only the outermost run call touches the
 * implementation.
 */
abstract class BaseDatabase : DatabaseListener {

    var implementation: DatabaseImplementation? = null
        private set

    /** Short name of [implementation] used by the schema code. */
    protected val db: DatabaseImplementation?
        get() = implementation
    private val lock = ReentrantLock()
    private var transactionDepth = 0 // soft copy of the lock's hold count

    /**
     * attach must come before run, because run applies !! to implementation.
     */
    fun attach(databaseImplementation: DatabaseImplementation) {
        implementation = databaseImplementation
    }

    /**
     * Run [action] within a transaction. If this is invoked in a reentrant manner, [action] will be executed in that context
     * directly.
     */
    override fun run(action: () -> Unit) {
        // Another thread blocks here until the outermost run on the current owner returns.
        lock.withLock {
            try {
                when {
                    // A hold count of 1 means this is the outermost call, so only it begins the
                    // implementation. For example, run inside run gives hold counts 1 then 2, and
                    // depth goes 1, 2, then back to 1.
                    lock.holdCount == 1 -> {
                        implementation!!.beginTransaction()
                        transactionDepth = 1
                    }
                    else -> transactionDepth++
                }
                action.invoke()
                when {
                    // setTransactionSuccessful is called after action only at the outermost level with depth 1.
                    // Nested calls just decrement.
                    lock.holdCount == 1 -> if (transactionDepth == 1) implementation!!.setTransactionSuccessful()
                    else -> transactionDepth--
                }
            } finally {
                when {
                    // The outermost call always reaches endTransaction, even when action throws.
                    lock.holdCount == 1 -> implementation!!.endTransaction()
                }
            }
        }
    }
}
