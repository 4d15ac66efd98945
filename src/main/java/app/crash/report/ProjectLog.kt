/*
 * Dumps a single project through the shared project formatter, without the pending-state prefix; a
 * null project adds nothing.
 */
package app.crash.report

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Log state content into crash report
 */
class ProjectLog(private val project: Project?) : (MutableList<String>) -> Unit {
    override fun invoke(log: MutableList<String>) {
        CrashReport.ReportFormatter.logProjects(log, project, false)
    }
}
