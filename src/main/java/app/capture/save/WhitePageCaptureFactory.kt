/*
 * Builds a WhitePageCapture from an id and date, which is the type loadCaptures casts to for
 * WHITEPAGE rows.
 */
package app.capture.save

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import app.common.function.BiMapper
import java.util.Date

object WhitePageCaptureFactory : BiMapper<Long, Date, WhitePageCapture> {
    override fun apply(id: Long, date: Date?): WhitePageCapture {
        return WhitePageCapture(id, date)
    }
}
