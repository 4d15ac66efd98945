/*
 * Starts the catalogue-access download and sends the mapped result, or the failure, to two
 * consumers that reach the owner through catalogAccess.
 */
package app.splashscreen.access

import app.api.calls.UserInfoDeduplicator
import app.database.tables.ValueMap
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Tâche de téléchargement de la liste des CatalogAccess disponibles
 */
class CatalogAccessDownloadTask(private val apiContent: Flowable<ValueMap>, val catalogAccess: SplashscreenCatalogAccess) : () -> Disposable {
  override operator fun invoke(): Disposable {
    // toList delivers a single list, and only after the Flowable completes. The returned
    // Disposable cancels the subscription.
    return apiContent.toList()
      .map(UserInfoDeduplicator)
      .subscribe(CatalogAccessesConsumer(this), CatalogAccessErrorConsumer(this))
  }
}
