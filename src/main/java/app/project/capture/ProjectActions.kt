/*
 * Declares the operations a project controller offers: refreshing, emptying, creating, copying,
 * closing and saving projects, importing and exporting, applying captures, uploading files and
 * merging configurations. Every method returns nothing, so outcomes reach the caller only through
 * the passed callbacks, consumers or error lambdas.
 */
package app.project.capture

import app.capture.save.CaptureSaver.SaveMode
import app.configurator.ConfigurationSession
import app.configurator.ProjectDraft
import app.common.function.Callback
import app.view.ActionListener.Action
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.File
import io.reactivex.rxjava3.functions.Consumer

interface ProjectActions {
    fun refreshProject(project: Project)

    fun emptyProject(
        project: Project,
        shouldSendPerspective: Boolean,
    )

    fun createProject(
        session: ConfigurationSession,
        draft: ProjectDraft,
    )

    fun copyProject(
        session: ConfigurationSession,
        draft: ProjectDraft,
    )

    fun closeProject(project: Project)

    fun handleProjectFailure(
        project: Project,
        onError: (Throwable) -> Unit,
    )

    fun exportTo(
        outputType: ProjectOutputType,
        action: Action,
    )

    fun applyWhitePage(
        session: ConfigurationSession,
        capture: WhitePageCapture,
        onProjectLoaded: Callback<Project>,
    )

    /**
     * Both trailing parameters have defaults, so a caller may pass only the project; then the
     * duplicate flag is false and no load callback is given.
     */
    fun saveProject(
        project: Project,
        shouldDuplicateOnError: Boolean = false,
        onProjectLoaded: Callback<Project>? = null,
    )

    /**
     * saveMode is an array, so one upload can carry several save modes; completion is reported
     * only through onDone.
     */
    fun uploadFiles(
        assetCapture: BaseCapture,
        saveMode: Array<SaveMode>,
        onDone: Consumer<Throwable>,
    )

    fun applyUserCapture(
        session: ConfigurationSession,
        capture: UserCapture,
        onProjectLoaded: Callback<Project>,
    )

    /**
     * file is nullable, so implementations must accept a call without a file.
     */
    fun importFrom(
        file: File?,
        action: Action,
    )

    /**
     * Configurations arrive as three separate collections, and success and failure each come back
     * through their own callback.
     */
    fun mergeConfigurations(
        project: Project,
        selectedConfigurations: Collection<Configuration>,
        configurationsToInclude: Collection<Configuration>,
        configurationsToExclude: Collection<Configuration>,
        onProjectLoaded: Callback<Project>,
        onError: Consumer<Throwable>,
    )
}
