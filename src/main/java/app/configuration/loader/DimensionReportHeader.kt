/*
 * Writes the dimension checker report's header, naming the configuration's catalogue measurement
 * system, into the stream it is given.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Writes the header of the dimension checker report when the report file is created: the
 * measurement system of the catalogue, which sets the unit the dimensions are written in.
 */
class DimensionReportHeader(val configuration: Configuration) : (FileStream) -> Unit {
    override fun invoke(stream: FileStream) {
        // The two newlines leave a blank line between the header and whatever is appended next.
        stream.append("Dimension checker report (measurement system : ${configuration.requireCatalog().measurementSystem()})\n\n")
    }
}
