/*
 * Casts each received value to Project and copies it into the save context's project.
 */
package app.project.capture

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

class CopyInConsumer(val owner: ProjectSaveContext) : Consumer<Any> {
    override fun accept(value: Any) {
        (value as Project).copyIn(owner.project)
    }
}
