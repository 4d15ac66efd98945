/*
 * Makes clearing the platform file cache also empty Glide's in-memory image cache.
 */
package app.branch

import android.content.Context
import app.android.platform.AndroidFileManager
import com.bumptech.glide.Glide

class ImageFileCache(context: Context) : AndroidFileManager(context) {

    private val context = context

    override fun clearFileCache() {
        super.clearFileCache()
        Glide.get(context).clearMemory()
    }
}
