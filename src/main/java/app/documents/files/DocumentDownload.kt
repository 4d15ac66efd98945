/*
 * Describes a document to fetch plus its forceDownload flag, copying its id, size and directory at
 * construction. Equality and hash use only dbId, so requests for one document match whatever the
 * flag.
 */
package app.documents.files

import app.common.CommonUtils
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.Serializable

class DocumentDownload(val document: Document, val forceDownload: Boolean) : Serializable {
  val dbId: Long = document.dbId()
  val size: Long = document.size()
  val directory: String? = document.directory()
  override fun equals(other: Any?): Boolean =
    other != null && other.javaClass == DocumentDownload::class.java && CommonUtils.equalsNullSafe(
      (other as DocumentDownload).dbId,
      dbId,
    )

  override fun hashCode(): Int = CommonUtils.combineHash(0, dbId)
}
