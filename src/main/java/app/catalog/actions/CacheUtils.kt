/*
 * Resolves file paths inside one private cache folder and bounds its size. getCacheFile measures
 * the folder with directorySize and deletes the whole folder once it passes the limit. It then
 * recreates the folder if needed and returns the requested path within it.
 */
package app.catalog.actions

import android.content.Context
import com.talrerel.osmose.core.model.application.Model
import java.io.File
import java.io.IOException

object CacheUtils {
    fun getCacheFile(context: Context, pathInCache: String): File {
        val cacheDirectory = File(context.cacheDir, "TalrerelCache")
        // 5 * 1024 * 1024 = 5,242,880 bytes; only a total strictly above it triggers the wipe.
        val CACHE_SIZE_THRESHOLD = 5 * 1024 * 1024
        val check = directorySize(cacheDirectory)
        if (check > CACHE_SIZE_THRESHOLD) {
            Model.files().delete(cacheDirectory.absolutePath)
        }

        // Throws IOException when the folder is absent and cannot be created.
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw IOException("Could not create cache directory")
        }

        return File(cacheDirectory, pathInCache)
    }

    fun directorySize(directory: File): Long {
        var size: Long = 0
        // A missing or unreadable directory lists as null and counts as 0 bytes.
        for (subFile in directory.listFiles() ?: emptyArray<File>()) {
            if (subFile.isFile) {
                size += subFile.length()
            } else if (subFile.isDirectory) {
                size += directorySize(subFile)
            }
        }
        return size
    }
}
