/*
 * Collects the repository's isOnline flow and forwards each value to the owner as an empty-click
 * action through an EmptyClickCollector with no callbacks. Exceptions that rethrowIfCancelled does
 * not rethrow are swallowed.
 */
package app.dorraren

import app.configurator3.rethrowIfCancelled
import app.repository.RepositoryHolder
import kotlinx.coroutines.CoroutineScope

class EmptyClickCoroutine(val owner: ConfiguratorController) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val isOnline = RepositoryHolder.getRepository()
            .isOnline()
        try {
            isOnline.collect(EmptyClickCollector(null, null, this))
        } catch (throwable: Throwable) {
            throwable.rethrowIfCancelled()
        }
    }
}
