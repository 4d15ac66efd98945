/*
 * Dumps incoming parts and the session they should produce, under two banners framed by
 * separators. The parts are written with the pending-state prefix and the targeted state without
 * it, so in the log the two can be told apart line by line.
 */
package app.crash.report

import app.configurator.ConfigurationSession
import app.configurator3.addBanner
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart

/**
 * Dumps the current parts list
 */
class PartsLog(private val parts: List<FurniturePart>?,
               private val state: ConfigurationSession?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        log.add("----------------------------------------------------------------------------------------")
        addBanner(log, "PARTS LOADING")
        // Only parts whose exact class is Accessory or Shade produce lines here.
        CrashReport.ReportFormatter.logParts(log, parts, true)
        addBanner(log, "TARGETED STATE")
        CrashReport.ReportFormatter.logState(log, state, false)
        log.add("----------------------------------------------------------------------------------------")
    }
}
