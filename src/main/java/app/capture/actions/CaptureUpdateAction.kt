package app.capture.actions

import app.dorraren.ConfiguratorController
import app.configurator.ConfigurationSession
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.WhitePageCaptures
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Switches to the frozen white page mode and puts the capture into a copy of the session.
 */
class CaptureUpdateAction(val capture: WhitePageCapture) :
    (ConfiguratorController) -> Any {
    /**
     * Works on a copy of the session, so the live session changes only through openConfigurator.
     */
    override fun invoke(view: ConfiguratorController) {
        view.state.forceCaptureReload = true
        view.setMode3d(Mode3d.FREEZE_WHITE_PAGE)
        val session = view.state.currentState.duplicate()
        val captures = WhitePageCaptures()
        // Existing captures are copied out and merged with the new one before the project is
        // cleared, so they survive into the merged list.
        session.project.environment().whitePageCaptures().copyIn(captures)
        captures.merge(capture)
        session.project.clear(true)
        session.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
        session.changeType = ConfigurationSession.ChangeKind.UPDATE_CAPTURE
        // After clearing, the environment holds only this capture, with the change kind marking a
        // capture update.
        session.project.environment().whitePageCaptures().set(capture)
        view.openConfigurator(session)
    }
}
