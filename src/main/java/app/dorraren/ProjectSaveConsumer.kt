/*
 * Casts the saved value to Project and applies it, through
 * SceneController.applySavedProjectDefault, to the state of the parent ConfiguratorSubscriber's
 * owner. Kinds 0 and 1 behave the same, and any other kind throws NullPointerException.
 */
package app.dorraren

import app.configurator.SceneController
import app.common.function.Callback
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectSaveConsumer<T>(private val kind: Int, private val parent: Any?) : Callback<Any?> {

    override fun call(savedProject: Any?) {
        if (kind != 0 && kind != 1) {
            throw NullPointerException()
        }
        val project = savedProject as Project
        SceneController.applySavedProjectDefault(
            (parent as ConfiguratorSubscriber).owner.state,
            project
        )
    }
}
