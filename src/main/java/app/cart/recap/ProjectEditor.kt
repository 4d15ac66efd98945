package app.cart.recap

import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Function

/**
 * Saves a single Project.
 */
class ProjectEditor : Function<Project, Unit> {
    /**
     * Saves the given project.
     */
    override fun apply(t: Project) {
        // Runs on the thread of the stream that maps through it; in CartHelper that is a
        // computation thread.
        AppController.projectActions.saveProject(t, false, null)
    }

    /**
     * The class keeps no state, so one shared instance serves every caller.
     */
    companion object {
        /**
         * Singleton instance of this class.
         */
        val INSTANCE = ProjectEditor()
    }
}
