/*
 * Appends the header as a single CSV line built by toCsv. It must run before any data row, since
 * rows are appended after it.
 */
package app.configuration.loader

import app.configurator3.toCsv
import com.talrerel.osmose.core.model.application.FileStream

/**
 * Writes the CSV header line.
 */
object ThemesCsvHeaderWriter : (FileStream) -> Unit {
    override fun invoke(stream: FileStream) {
        // Seven columns; each data row must follow this same order.
        val headers = arrayOf("Inspi reference", "Client reference", "Product id", "Product name", "Theme id", "Theme name", "Theme photo")
        stream.append(toCsv(headers.toList()))
    }
}
