@file:JvmName("PixmapExporter")

package app.catalog.actions

import android.graphics.Bitmap
import com.badlogic.gdx.graphics.Pixmap
import java.io.File
import java.io.FileOutputStream

/**
 * Writes the pixmap to folder/fileName as PNG when isTransparent is set, otherwise as JPEG, at
 * quality 96. Returns the file, or null if the directory cannot be created or writing fails.
 * Throws for a format other than RGBA8888 and for an existing file that cannot be deleted.
 */
fun exportPixmap(pixmap: Pixmap, folder: File, fileName: String, shouldRotate: Boolean, isTransparent: Boolean): File? {
    if (pixmap.format != Pixmap.Format.RGBA8888) {
        throw IllegalArgumentException("Unsupported pixmap format : ${pixmap.format}")
    }
    if (folder.exists() || folder.mkdirs()) {
        val imageFile = File("$folder/$fileName")
        if (!imageFile.exists() || imageFile.delete()) {
            try {
                val width = pixmap.width
                val height = pixmap.height
                val inPixmap = IntArray(width * height)
                var x = 0
                // With shouldRotate, rows are filled from the bottom up; for example, with height 4,
                // source row 0 lands in row 3.
                var y = if (shouldRotate) height - 1 else 0
                val offsetY = if (shouldRotate) -1 else 1
                var index = y * width
                val pixelBuffer = pixmap.pixels
                pixelBuffer.rewind()
                val remaining = pixelBuffer.remaining()
                val array = ByteArray(remaining)
                // Without alpha, every pixel is written fully opaque (255).
                var a = 255
                pixelBuffer.get(array)
                var i = 0
                // Reads 4 bytes per pixel in RGBA order and packs them as ARGB; for example, bytes
                // 10,20,30,255 become 0xFF0A141E.
                while (i < remaining - 3) {
                    val r = array[i].toInt() and 0xff
                    val g = array[i + 1].toInt() and 0xff
                    val b = array[i + 2].toInt() and 0xff
                    if (isTransparent) {
                        a = array[i + 3].toInt() and 0xff
                    }
                    val color = a.shl(24) or r.shl(16) or g.shl(8) or b
                    inPixmap[index + x] = color
                    x++
                    if (x == width) {
                        x = 0
                        y += offsetY
                        index = y * width
                    }
                    i += 4
                }
                val frameBuffer = Bitmap.createBitmap(inPixmap, width, height, Bitmap.Config.ARGB_8888)
                FileOutputStream(imageFile).use { stream ->
                    frameBuffer.compress(if (isTransparent) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 96, stream)
                }
                frameBuffer.recycle()
                // Null is returned if the compressed file is missing afterwards.
                return if (imageFile.exists()) imageFile else null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else throw IllegalStateException("File already exists and cannot be deleted ! ${imageFile.absolutePath}")
    }
    return null
}
