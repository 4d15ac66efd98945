/*
 * A one-method contract: implementers hand back a cache File on request.
 */
package app.dorraren

import java.io.File

interface ChooserFileProvider {
    fun getCacheFile(): File
}
