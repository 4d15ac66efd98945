/*
 * Creates, copies, saves and empties projects for the configurator, running data-layer writes on
 * the computation scheduler and mostly handing results back on the app's time source. Most entry
 * points duplicate the current session's project, reshape its environment or configurations, and
 * pass it to createFromCopy, which strips it to an unsaved copy and either stores it or gives it
 * straight to a callback. That callback usually ends in saveProject, which syncs the new id into
 * the controller's current state and scene. Each background job is registered under a ProjectTask
 * key through subscriptions.replaceWith.
 */
package app.project.capture

import app.controller2.AppController
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.controller2.AppImplementation.MenuSection
import d.a.a.b.a.lifecycle.BasePresenter
import app.dorraren.ConfiguratorController
import app.configuration.ConfigPointView
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.configurator.ConfigurationSession
import app.configurator.ProjectDraft
import app.view.ActionListener
import app.view.ProjectView
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import app.suite.planner.core.datalayer.local.DeleteHiddenProjectAction
import app.configuration.loading.ProjectIdSubscription
import app.configuration.loading.ProjectData
import app.configuration.loading.ProjectSaveAction
import app.configuration.loading.ProjectCopyRunnable
import app.configuration.loading.ProjectSaver
import app.capture.save.CaptureSaveRunnable
import app.capture.save.CaptureSaver
import app.common.function.Callback
import app.tween.TweenController
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * Holds only the configurator controller; data layers are looked up from DataLayerManager.instance
 * at each call, and the !! on that lookup throws if no manager instance exists yet.
 */
class ProjectController constructor(
    private val mainController: ConfiguratorController,
) : BasePresenter(),
    ProjectActions {
    val controller: ConfiguratorController get() = mainController

    /**
     * Never changes the caller's project: every edit goes to a copy whose id and configuration ids
     * are reset to -1, so the copy carries none of the source's ids.
     */
    private fun createFromCopy(
        project: Project,
        isNewProject: Boolean,
        onProjectCreated: Callback<Project>,
    ) {
        val copy: Project = project.copy()
        copy.setId(-1L)
        var name = copy.name()
        // A blank name is replaced by the localized default project name before anything is
        // stored.
        if (name.isEmpty()) {
            name = Model.instance().text(Strings.PROJECT_DEFAULT_NAME)
            copy.setName(name)
        }
        // Capture data is kept only for the environment's own type; a ROOM_3D project loses its
        // user and white-page captures but keeps its room, while the white-page draft is cleared
        // for every type.
        val environmentType = copy.environment().type()
        if (environmentType != EnvironmentType.USER_CAPTURE) {
            copy.environment().userCaptures().clear()
        }
        if (environmentType != EnvironmentType.WHITEPAGE_CAPTURE) {
            copy.environment().whitePageCaptures().clear()
        }
        if (environmentType != EnvironmentType.ROOM_3D) {
            copy.environment().room().clear()
        }
        copy.environment().whitePageDraft().clear()
        for (configuration in copy.allConfigurations()) {
            configuration.setId(-1L)
        }
        // This path always stores the copy, whatever the version flags, returns early and sends no
        // analytics event; each of the three handlers gets its own CreateProjectTask wrapping the
        // same copy and callback.
        if (isNewProject) {
            subscriptions.replaceWith(
                ProjectTask.CREATE_PROJECT,
                {
                    val dataLayer =
                        DataLayerManager.instance!!.getDataLayer(
                            DataLayerManager.DataLayerType.PROJECTS,
                        ) as ProjectData
                    // andThen starts the id subscription only after the hidden-project deletion
                    // completes, so a failed deletion goes straight to the error handler and no id
                    // is requested.
                    Completable.fromAction(DeleteHiddenProjectAction(dataLayer))
                        .andThen(
                            Flowable.create(
                                ProjectIdSubscription<Long>(dataLayer, copy),
                                BackpressureStrategy.BUFFER,
                            ),
                        ).subscribeOn(Schedulers.computation())
                        .observeOn(AppController.appImplementation().timeSource)
                        .subscribe(
                            ProjectIdSetter(CreateProjectTask(copy, onProjectCreated)),
                            SilentErrorHandler(CreateProjectTask(copy, onProjectCreated)),
                            ProjectCallbackRunner(CreateProjectTask(copy, onProjectCreated)),
                        )
                },
            )
            return
        }
        val versionData =
            DataLayerManager.instance!!.getDataLayer(
                DataLayerManager.DataLayerType.VERSION,
            ) as VersionCache
        // Storage is skipped only when projects are not displayed and the project is not an
        // enabled user capture. Example: isProjectsDisplayed false with a WHITEPAGE_CAPTURE type
        // calls back at once with the unsaved copy; the same flag with USER_CAPTURE and
        // isUserCapturesEnabled true takes the save branch.
        if (!versionData.isProjectsDisplayed && (
                environmentType != EnvironmentType.USER_CAPTURE ||
                    !(
                        DataLayerManager.instance!!.getDataLayer(
                            DataLayerManager.DataLayerType.VERSION,
                        ) as VersionCache
                        ).isUserCapturesEnabled
                )
        ) {
            onProjectCreated.call(copy)
        } else {
            // Saves the copy off the main flow, then reloads projects before calling back; the
            // analytics event is sent as soon as the job is registered, before the save finishes.
            subscriptions.replaceWith(
                ProjectTask.CREATE_PROJECT,
                {
                    val dataLayer =
                        DataLayerManager.instance!!.getDataLayer(
                            DataLayerManager.DataLayerType.PROJECTS,
                        ) as ProjectData
                    val projectSaveAction = ProjectSaveAction(dataLayer, copy)
                    Completable.fromAction(projectSaveAction)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AppController.appImplementation().timeSource)
                        .subscribe(
                            ReloadProjectsThenCallback(CreateProjectTask(copy, onProjectCreated)),
                            DisplayedErrorHandler(CreateProjectTask(copy, onProjectCreated)),
                        )
                },
            )
            Analytics.general.send(AnalyticsSink.EventAction.CREATE_PROJECT)
        }
    }

    /**
     * Unsaved projects are ignored and onError is never called for them. Without observeOn, the
     * consumer, completion and error handlers run on the computation thread rather than the time
     * source.
     */
    override fun handleProjectFailure(toSave: Project, onError: (Throwable) -> Unit) {
        if (toSave.isSaved()) {
            // One blank Project is shared by both contexts, so the per-item consumer and the
            // completion runnable work on the same instance.
            val projectCallbackRunner = Project()
            subscriptions.replaceWith(ProjectTask.SAVE_PROJECT, {
                val projectData =
                    DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
                Flowable
                    .create(
                        ProjectSaver(projectData, toSave.copy()),
                        BackpressureStrategy.BUFFER,
                    ).subscribeOn(Schedulers.computation())
                    .onBackpressureBuffer()
                    .subscribe(
                        CopyInConsumer(ProjectSaveContext(this@ProjectController, toSave, projectCallbackRunner)),
                        onError,
                        SaveProjectRunnable(ProjectSaveContext(this@ProjectController, toSave, projectCallbackRunner)),
                    )
            })
        }
    }

    /**
     * A screenshot is taken only when the output type has one and the 3D mode is not using the
     * camera; in every other case, including a screenshot type with the camera in use, the views
     * export with a null file.
     */
    override fun exportTo(
        version: ProjectOutputType,
        source: ActionListener.Action,
    ) {
        val screenshotType = version.screenshotType
        if (screenshotType != null && !mainController.sceneController.mode3d.useCamera()) {
            val tweenParams = TweenController.TweenParams()
            mainController.screenshotController.takeScreenshot(
                screenshotType,
                source,
                tweenParams,
                null,
            )
            return
        }
        importFrom(null, source)
    }

    /**
     * Stores a copy, then runs the refresh or error handler on the time source; each handler
     * receives its own context wrapping the same original project.
     */
    override fun refreshProject(toSave: Project) {
        subscriptions.replaceWith(ProjectTask.SAVE_PROJECT, {
            val dataLayer =
                DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData
            Completable
                .fromAction(ProjectCopyRunnable(dataLayer, toSave.copy()))
                .subscribeOn(Schedulers.computation())
                .observeOn(AppController.appImplementation().timeSource)
                .subscribe(
                    RefreshProjectRunnable(ProjectRefreshContext(this@ProjectController, toSave)),
                    ErrorDisplayHandler(ProjectRefreshContext(this@ProjectController, toSave)),
                )
        })
    }

    /**
     * The white-page list is cleared before the capture is set, and the type is switched so
     * createFromCopy keeps these captures instead of clearing them.
     */
    override fun applyWhitePage(
        originState: ConfigurationSession,
        whitePageCapture: WhitePageCapture,
        onProjectCreated: Callback<Project>,
    ) {
        val duplicate = originState.duplicate()
        duplicate.project.environment().whitePageCaptures().clear()
        duplicate.project.environment().whitePageCaptures().set(whitePageCapture)
        duplicate.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
        duplicate.project.prepareForCreation(
            false,
            false,
            true,
        )
        createFromCopy(
            project = duplicate.project,
            isNewProject = false,
            onProjectCreated = object : Callback<Project> {
                // Passing created as true makes saveProject skip the id sync and scene update and
                // only adjust the toolbox before forwarding to the caller's callback.
                override fun call(project: Project) {
                    saveProject(project, true, onProjectCreated)
                }
            },
        )
    }

    /**
     * Same flow as applyWhitePage, but the given capture is added to an emptied user-capture list
     * and the type becomes USER_CAPTURE.
     */
    override fun applyUserCapture(
        originState: ConfigurationSession,
        userCapture: UserCapture,
        onProjectCreated: Callback<Project>,
    ) {
        val duplicate = originState.duplicate()
        duplicate.project.environment().userCaptures().clear()
        duplicate.project.environment().userCaptures().add(userCapture)
        duplicate.project.environment().setType(EnvironmentType.USER_CAPTURE)
        duplicate.project.prepareForCreation(
            false,
            false,
            true,
        )
        createFromCopy(
            project = duplicate.project,
            isNewProject = false,
            onProjectCreated = object : Callback<Project> {
                override fun call(project: Project) {
                    saveProject(project, true, onProjectCreated)
                }
            },
        )
    }

    /**
     * The project is built from the draft by the session; once created it is saved with created
     * false and no follow-up callback.
     */
    override fun createProject(
        originState: ConfigurationSession,
        creationInfo: ProjectDraft,
    ) {
        val localProject = originState.createProjectFrom(
            creationInfo,
        ).project
        createFromCopy(
            project = localProject,
            isNewProject = false,
            onProjectCreated = object : Callback<Project> {
                override fun call(project: Project) {
                    saveProject(project, false, null)
                }
            },
        )
    }

    /**
     * When several configurations are allowed the duplicate starts with none; otherwise it keeps
     * one. Example: keys A, B, C keep A and remove B and C.
     */
    override fun copyProject(
        originState: ConfigurationSession,
        creationInfo: ProjectDraft,
    ) {
        val duplicate = originState.duplicate()
        if (originState.isMultimeubleAllowed()) {
            duplicate.project.clearConfigurations()
        } else {
            // keep only the first configuration
            val iterator = duplicate.project.configurations.keys.iterator()
            // An empty key set skips both the first-key step and the removal loop.
            if (iterator.hasNext()) {
                iterator.next()
            }
            while (iterator.hasNext()) {
                duplicate.project.removeConfiguration(iterator.next())
            }
        }
        // The draft's details are applied only after the configurations are trimmed, and the saved
        // result goes to ProjectCreatedConsumer.
        originState.fillProject(duplicate.project, creationInfo)
        duplicate.project.prepareForCreation(true, false, true)
        createFromCopy(
            project = duplicate.project,
            isNewProject = false,
            onProjectCreated = object : Callback<Project> {
                override fun call(project: Project) {
                    saveProject(project, false, ProjectCreatedConsumer(this@ProjectController))
                }
            },
        )
    }

    /**
     * Uses the isNewProject path, so the copy is stored through the hidden-project deletion and id
     * subscription regardless of the version flags.
     */
    override fun closeProject(project: Project) {
        createFromCopy(
            project = project,
            isNewProject = true,
            onProjectCreated = object : Callback<Project> {
                override fun call(project: Project) {
                    saveProject(project, false, null)
                }
            },
        )
    }

    /**
     * Forwards to every ProjectView among the configuration views; with none, nothing happens.
     */
    override fun importFrom(file: File?, source: ActionListener.Action) {
        for (projectView in mainController.views.configurationViews.filterIsInstance<ProjectView>()) {
            projectView.exportFile(file, source)
        }
    }

    /**
     * Unsaved projects return without calling either callback. Added configurations must exist in
     * the copy, looked up by instance id, or an IllegalArgumentException is thrown to the caller
     * before any job starts; modified ones missing from the copy are dropped silently. Removed
     * configurations are passed on as given, not looked up.
     */
    override fun mergeConfigurations(
        toSave: Project,
        added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>,
        onProjectSaved: Callback<Project>,
        onError: Consumer<Throwable>,
    ) {
        if (!toSave.isSaved()) {
            return
        }
        val cp = toSave.copy()
        // Sized to added.size because each added entry either lands in the list or throws.
        val addedInCopy = ArrayList<Configuration>(added.size)
        for (configuration: Configuration in added) {
            val configSearch =
                cp.getConfiguration(
                    configuration.instanceId(),
                    true,
                )
            if (configSearch != null) {
                addedInCopy.add(configSearch)
            } else {
                throw IllegalArgumentException(
                    "Trying a save a project in which " + configuration + " was added, but the project does not contain this configuration",
                )
            }
        }
        val modifiedInCopy = ArrayList<Configuration>()
        for (configuration: Configuration in modified) {
            val configSearch = cp
                .getConfiguration(
                    configuration.instanceId(),
                    true,
                )
            if (configSearch != null) {
                modifiedInCopy.add(configSearch)
            }
        }
        // Example: no added, one modified configuration absent from the copy, nothing removed, so
        // nothing is written and onProjectSaved is never called.
        if (addedInCopy.isEmpty() && modifiedInCopy.isEmpty() && removed.isEmpty()) {
            return
        }
        // A blank Project handed to UpdateProjectsTask alongside the copy and both callbacks.
        val projectCallbackRunner = Project()
        subscriptions.replaceWith(
            ProjectTask.SAVE_PROJECT, UpdateProjectsTask(
                cp,
                addedInCopy,
                modifiedInCopy,
                removed,
                projectCallbackRunner,
                onError,
                onProjectSaved,
            ),
        )
    }

    /**
     * Controller state is touched only while it is active; the callback runs in every case,
     * synchronously, even when the controller is inactive.
     */
    override fun saveProject(project: Project, created: Boolean, onProjectSaved: Callback<Project>?) {
        if (mainController.active) {
            // Only for a project not flagged as created: its id is copied into the current
            // session's project and the scene is updated from it.
            if (!created) {
                val id = project.id()
                mainController.currentState().project.setId(id)
                mainController.sceneController.applySavedProject(
                    project,
                    true,
                )
            }
            val configuratorPresenter = mainController.configuratorPresenter
            // In fullscreen the toolbox is hidden after a save.
            if (configuratorPresenter.fullscreen) {
                configuratorPresenter.setToolboxMode(
                    ConfigPointView.ToolboxMode.NO_TOOLBOX,
                )
            }
        }
        onProjectSaved?.call(project)
    }

    /**
     * Configurations are removed from the caller's project in place before merging, so they stay
     * removed even if mergeConfigurations returns early. With no basic configurations nothing is
     * removed, the merge finds nothing to write, and the callback never runs.
     */
    override fun emptyProject(project: Project, silence: Boolean) {
        val configurations = ArrayList<Configuration>()
        for (configuration in project.basicConfigurations()) {
            configurations.add(configuration)
            // the basic configurations are taken out and saved as removed
            project.removeConfiguration(configuration.instanceId())
        }
        mergeConfigurations(
            project,
            emptyList(),
            emptyList(),
            configurations,
            object : Callback<Project> {
                override fun call(project: Project) {
                    // The saved project is reloaded into the controller only when silence is set
                    // and the controller is active; the PROJECTS menu listeners are added on every
                    // successful save.
                    if (silence && mainController.active) {
                        mainController.loadProject(project)
                    }
                    AppController.appImplementation().addListeners(
                        MenuSection.PROJECTS,
                    )
                }
            },
            ErrorLogger,
        )
    }

    override fun uploadFiles(
        baseCapture: BaseCapture,
        savingModes: Array<CaptureSaver.SaveMode>,
        onError: Consumer<Throwable>,
    ) {
        // Ids of zero or below, such as the -1 given to unsaved copies, are skipped without
        // calling onError.
        if (baseCapture.id() <= 0L) {
            return
        }
        // Saves a copy of the capture with the given modes; with no observeOn, the reload runnable
        // and onError run on the computation thread.
        subscriptions.replaceWith(ProjectTask.SAVE_BASE_CAPTURE, {
            val environmentsData =
                DataLayerManager.instance!!.environments
            Completable
                .fromAction(CaptureSaveRunnable(environmentsData, baseCapture.copy(), savingModes))
                .subscribeOn(Schedulers.computation())
                .subscribe(
                    ReloadProjectsRunnable,
                    onError,
                )
        })
    }

    /**
     * Keys passed to subscriptions.replaceWith; creation uses CREATE_PROJECT, while refresh, merge
     * and failure handling all share SAVE_PROJECT.
     */
    internal enum class ProjectTask {
        REMOVE,
        CREATE_PROJECT,
        SAVE_PROJECT,
        SAVE_BASE_CAPTURE,
    }

    /**
     * Turns any error into a DISPLAYED report shown by the app implementation; emptyProject passes
     * it as the merge error handler.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(
            throwable: Throwable,
        ) {
            AppController.appImplementation().showError(ErrorReport(ReportType.DISPLAYED, throwable))
        }
    }
}
