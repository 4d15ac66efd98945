/*
 * Streams documents as download plans. On subscribe it queries non-deleted documents whose file
 * types the repository derives from the requirement. It then emits DocumentFiles.planFor of each
 * row until the rows run out or the subscriber cancels.
 */
package app.datalayer.cached

import app.configurator3.queryDocuments
import app.documents.files.DocumentDownload
import app.documents.files.DocumentFiles
import app.targets.loader.DataRequirement
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits the documents matching a [DataRequirement].
 */
internal class ProductDataSubscriber<T>(
  val dataSource: DocumentRepository,
  val query: DataRequirement
) : FlowableOnSubscribe<DocumentDownload> {
  override fun subscribe(emitter: FlowableEmitter<DocumentDownload>) {
    dataSource.manager.storage.catalogView().filterActions().queryDocuments(
      fileTypes = dataSource.fileTypesFor(query),
      extraFileTypes = dataSource.extraFileTypesFor(query),
      deleted = false
    ).use { cursor ->
      try {
        while (!emitter.isCancelled && cursor.moveToNext()) {
          emitter.onNext(DocumentFiles.planFor(dataSource.readDocument(cursor)))
        }
        if (!emitter.isCancelled) emitter.onComplete()
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
}
