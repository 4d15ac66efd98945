package app.configurator2

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] within the scope of the launched coroutine.
 *
 * @param block coroutine to be executed with the launched coroutine's scope.
 */
internal suspend fun CoroutineScope.setAndLaunchCoroutine(block: suspend CoroutineScope.() -> Unit) {
    // The receiver scope is passed straight to the block, so it runs in the caller's coroutine and
    // nothing is launched here.
    block()
}
