/*
 * Holds a project's name, photo and customer-name and user-login tags; applyProject fills them
 * from an existing project and marks the draft as not new.
 */
package app.configurator

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

class ProjectDraft : Serializable {
    var photo: String? = null
    var customerNameTag: LocalTag? = null
    var userLoginTag: LocalTag? = null
    /**
     * Stays true until applyProject runs.
     */
    var isNew = true
    var name: String = ""

    fun applyProject(project: Project) {
        isNew = false
        photo = project.photo()
        name = project.name()
        customerNameTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        userLoginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
    }
}
