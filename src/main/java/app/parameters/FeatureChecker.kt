/*
 * A Gate that is always enabled outside debug mode. In debug mode it follows the automatic
 * tester's availability, or, with no tester, is enabled only while bug reporting is off.
 */
package app.parameters

import app.catalog.actions.BugReportHelper
import app.core.Gate
import com.talrerel.osmose.android.TalrerelApplication

class FeatureChecker: Gate {
    override val isEnabled: Boolean
        get() = !BugReportHelper.debugMode || (TalrerelApplication.automaticTester?.isAvailable ?: !BugReportHelper.reportEnabled)
}
