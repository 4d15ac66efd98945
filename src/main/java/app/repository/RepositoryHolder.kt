/*
 * Process-wide holder that resolves a DataRepository only once: the first getRepository call takes
 * AppController.appImplementation.preferences as the RepositoryProvider and caches the repository
 * it returns.
 */
package app.repository

import app.controller2.AppController

object RepositoryHolder {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create a single
     * provider and repository.
     */
    private val repositoryProvider: Lazy<RepositoryProvider> = lazy {
        AppController.appImplementation.preferences
    }
    private val repository: Lazy<DataRepository> = lazy {
        repositoryProvider.value.getRepository()
    }

    fun getRepository(): DataRepository =
        repository.value
}
