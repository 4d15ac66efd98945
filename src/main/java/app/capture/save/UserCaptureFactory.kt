/*
 * A BiMapper for loadCaptures that builds a UserCapture from a row's id and update date.
 */
package app.capture.save

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import app.common.function.BiMapper
import java.util.Date

object UserCaptureFactory : BiMapper<Long, Date, UserCapture> {
    override fun apply(id: Long, date: Date?): UserCapture {
        return UserCapture(id, date)
    }
}
