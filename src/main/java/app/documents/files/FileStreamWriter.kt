/*
 * Appends text as UTF-8 to a file opened, and truncated, at construction; close must be called to
 * flush it.
 */
package app.documents.files

import com.talrerel.osmose.core.model.application.FileStream
import java.io.FileOutputStream

class FileStreamWriter(filePath: String) : FileStream {
  val writer = FileOutputStream(filePath).writer()
  override fun append(toAppend: String): FileStream {
    writer.write(toAppend)
    return this
  }

  override fun close() {
    writer.flush()
    writer.close()
  }
}
