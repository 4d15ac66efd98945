package app.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * a singleton that knows how to encode an user file photo into a base64 String
 */
object PhotoBase64Encoder : (File) -> String {
    override fun invoke(file: File): String {
        val out = ByteArrayOutputStream()
        val photoBase64 = try {
            // decodeFile returns null for unreadable or non-image files, making compress throw;
            // quality 100 keeps maximum JPEG quality.
            BitmapFactory.decodeFile(file.absolutePath).compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.toByteArray()
        } finally {
            try {
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // NO_WRAP keeps the string on one line for embedding in the request.
        return Base64.encodeToString(photoBase64, Base64.NO_WRAP)
    }
}
