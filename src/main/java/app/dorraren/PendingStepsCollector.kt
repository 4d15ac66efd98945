/*
 * Collects lists of edit actions into the controller's scene. After every emission the scene's
 * pending steps equal the emitted list and the draft is reset, so after the last emission the
 * scene holds exactly the last list. onComplete runs in finally after every emission, whether the
 * update worked or not.
 */
package app.dorraren

import d.a.a.b.g.geometry.EditAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Replaces the scene's pending steps with each emitted list and resets the draft.
 */
class PendingStepsCollector(
    private val onComplete: (() -> Unit)?,
    private val onError: ((t: Throwable) -> Unit)?,
    private val controller: ConfiguratorController
) : FlowCollector<List<EditAction>> {

    override suspend fun emit(value: List<EditAction>) {
        try {
            val scene = controller.sceneController
            // Clearing before adding makes each emission replace the pending steps rather than
            // append to them.
            scene.pendingSteps.clear()
            scene.pendingSteps.addAll(value)
            scene.resetDraft()
        } catch (t: Throwable) {
            // Failures are handed to onError and not rethrown, so the flow keeps emitting; with a
            // null onError they are dropped.
            onError?.invoke(t)
        } finally {
            onComplete?.invoke()
        }
    }
}
