/*
 * Re-encodes a photo as a full-quality JPEG and returns it as Base64 without line breaks.
 */
package app.catalog.cart.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

internal object PhotoToBase64
  : (File) -> String {
  override fun invoke(photoFile: File): String {
    val compressFormat = Bitmap.CompressFormat.JPEG
    val stream = ByteArrayOutputStream()
    val bytes: ByteArray
    try {
      // decodeFile returns null for unreadable or undecodable files, which makes this line throw.
      BitmapFactory.decodeFile(photoFile.absolutePath).compress(compressFormat, 100, stream)
      bytes = stream.toByteArray()
    } finally {
      try {
        stream.close()
      } catch (e: IOException) {
        // A failing close is only logged, so the encoded bytes are still returned.
        e.printStackTrace()
      }
    }
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
  }
}
