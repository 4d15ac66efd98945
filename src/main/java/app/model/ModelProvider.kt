/*
 * Supplies one DataRepository, a GdxCommandSource created on the first getRepository call and
 * reused afterward.
 */
package app.model

import app.editor.commands.GdxCommandSource
import app.repository.DataRepository
import app.repository.RepositoryProvider

class ModelProvider : RepositoryProvider {

  @get:JvmName("repositoryLazy")
  private val repository: DataRepository by lazy {
    GdxCommandSource()
  }

  override fun getRepository(): DataRepository = repository
}
