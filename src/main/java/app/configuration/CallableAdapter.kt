/*
 * Wraps a no-argument block so it can be submitted wherever a Callable is expected; call runs it
 * and returns Unit.
 */
package app.configuration

import java.util.concurrent.Callable

/**
 * Runs a block as a [Callable], for the executors that schedule callables.
 */
class CallableAdapter(private val block: () -> Unit) : Callable<Unit> {
    override fun call() = block()
}
