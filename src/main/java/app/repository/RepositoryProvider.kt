/*
 * Single-method factory interface supplying the DataRepository that RepositoryHolder caches.
 */
package app.repository

interface RepositoryProvider {
    fun getRepository(): DataRepository
}
