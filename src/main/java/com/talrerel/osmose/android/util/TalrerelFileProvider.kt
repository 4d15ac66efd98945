/*
 * Builds content uris for app files through the AndroidX FileProvider. It derives the authority
 * from the package name.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the app's files (screenshots, photos, quotes) with other apps through content uris;
 * declared in the manifest under the authority [authority].
 */
class TalrerelFileProvider : FileProvider() {

    companion object {
        /**
         * For a package com.example.app the authority is com.example.app.fileprovider.
         */
        fun authority(context: Context): String = context.packageName + ".fileprovider"

        /** A content uri other apps may read for a file under one of the shared folders. */
        @JvmStatic
        fun getUri(context: Context, file: File): Uri = getUriForFile(context, authority(context), file)
    }
}
