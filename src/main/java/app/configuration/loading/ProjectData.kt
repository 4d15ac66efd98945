/*
 * Persists Project objects in the local store reached through the DataLayerManager and rebuilds
 * them from it. saveProject writes the project row first, then the capture records for its
 * environment type, then its configuration links and tags. fillProject works in the other
 * direction: it attaches captures and configurations to projects built by projectFromCursor, and
 * it drops any project whose environment data cannot be rebuilt. loadProject, queryProjects and
 * searchProjects read rows through the store's project cursor and pass them through
 * projectFromCursor and fillProject; searchProjects emits its results on an RxJava Flowable
 * running on the computation scheduler. finishProject either saves a copy of a new project or
 * updates the photo of a saved intermediate project.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.model.objects.server.ServerCapture

import app.capture.save.CaptureSaver
import app.capture.save.UserCaptureFactory
import app.capture.save.WhitePageCaptureFactory
import app.common.CommonUtils
import app.common.Pair2
import app.configurator3.projectCursor
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.datalayer.cached.CaptureRepository
import app.datalayer.cached.VersionCache
import app.documents.files.DocumentFiles
import app.targets.errors.QueryException
import app.targets.loader.CursorListBuilder
import app.targets.loader.DateFormats
import app.core.common.data.access.stores.local.ProjectStore

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import java.util.ArrayList
import java.util.HashMap

/**
 * Loads and saves projects in the local database.
 */
class ProjectData
(manager: DataLayerManager) : AbstractDataLayer(manager) {

    // Resolved from the manager's storage options view on every access rather than held in a
    // field.
    val dao: ProjectStore
        get() = manager.storage.optionsView().project()

    fun configurationLoader(): ConfigurationLoader = manager.getConfigurations()

    // The project row is written first because every later step keys on the id it returns. The
    // environment type must be non-null, or the !! throws after the row is already stored. The
    // clone flag goes to the store and also stops the project from being marked saved-for-user at
    // the end.
    fun saveProject(project: Project, shouldShare: Boolean, clone: Boolean = false) {
        val savedProjectId: Long = dao.saveProject(project, shouldShare, clone)
        val captures: CaptureSaver = manager.getEnvironments()
        when (project.environment().type()!!) {
            EnvironmentType.ROOM_3D   -> {
                // For a non-empty 3D room, deletes the capture rows linked to the pair (saved
                // project id, persisted id of the room's configuration).
                if (!project.environment().room().isEmpty()) {
                    val captureDb = captures.database()
                    val configId = project.environment().room().configuration().let { configuration ->
                        captures.manager.getConfigurations().getPersistedConfigurationId(configuration)
                    }
                    captureDb.deleteCaptures(listOf(Pair2(savedProjectId, configId)))
                }
            }
            EnvironmentType.SERVER_CAPTURE -> {
                if (!project.environment().serverCaptures().isEmpty) {
                    val serverCapture = project.environment().serverCaptures().capture()!!
                    val captureDb = captures.database()
                    // This only checks the link; the server capture itself is not written here. If
                    // no id comes back, or the first id is negative, the save is aborted with a
                    // QueryException after the project row has already been stored.
                    val linked = captureDb.getCaptureIds(listOf(Pair2(savedProjectId, serverCapture.id())))
                    if (linked.isEmpty() || linked[0] < 0L) throw QueryException("Cannot link server capture")
                }
            }
            EnvironmentType.USER_CAPTURE -> {
                // A user-capture project can also carry a white-page capture, so both are saved
                // under the same project id.
                if (!project.environment().userCaptures().isEmpty) {
                    captures.saveCaptures(BaseCapture.CaptureType.USER, project.environment().userCaptures().all(), savedProjectId)
                }
                if (!project.environment().whitePageCaptures().isEmpty) {
                    captures.saveCaptures(BaseCapture.CaptureType.WHITEPAGE, setOf(project.environment().whitePageCaptures().capture()!!), savedProjectId)
                }
            }
            EnvironmentType.WHITEPAGE_CAPTURE -> {
                if (!project.environment().whitePageCaptures().isEmpty) {
                    // Only the single current white-page capture is saved, wrapped in a
                    // one-element set.
                    captures.saveCaptures(BaseCapture.CaptureType.WHITEPAGE, setOf(project.environment().whitePageCaptures().capture()!!), savedProjectId)
                }
            }
            else -> { }
        }

        // The persisted ids of the basic configurations are passed to removeTags together with the
        // saved project id.
        val configurationIds = project.basicConfigurations().map { configuration ->
            configurationLoader().getPersistedConfigurationId(configuration)
        }
        dao.removeTags(savedProjectId, configurationIds)
        // The id is set on the caller's object only after every capture step has succeeded, so an
        // exception above leaves the object unchanged.
        project.setId(savedProjectId)
        if (shouldShare && !clone) project.setSavedForUser()
        val tagLoader = manager.localTags
        // Tag synchronisation runs as a task through the tag loader's storage options view, and it
        // receives the project after its id has been set.
        tagLoader.manager.storage.optionsView().run(TagSyncTask(tagLoader, project))
    }

    // For each id in order, emits the result of dao.countTags. It stops silently once the
    // subscriber cancels, and any exception ends the stream with onError. Nothing runs until
    // subscription; the work then runs on the computation scheduler, and BUFFER keeps every value
    // while the consumer is slow.
    fun loadProjects(projectIds: List<Long>): Flowable<Long> = Flowable.create(
        FlowableOnSubscribe<Long> { subscriber ->
            try {
                for (projectId in projectIds) {
                    if (subscriber.isCancelled) return@FlowableOnSubscribe
                    subscriber.onNext(dao.countTags(projectId))
                }
                if (!subscriber.isCancelled) subscriber.onComplete()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())

    // Calls countTags once per id and discards each result.
    fun deleteProjects(projectIds: List<Long>) {
        for (projectId in projectIds) {
            dao.countTags(projectId)
        }
    }

    // Expects a row laid out as: column 0 the id, 1 the name, 2 the database date text, 3 the
    // environment type value and 4 an optional photo. If the date cannot be parsed, it calls
    // countTags with the id already read and returns null.
    fun projectFromCursor(it: DbRow, includeCommit: Boolean): Project? {
        val project = Project()
        project.setId(it.getLong(0))
        // When includeCommit is false and the store manages files, the project is marked
        // saved-for-user before its other fields are read.
        if (!includeCommit && dao.managesFiles()) {
            project.setSavedForUser()
        }
        try {
            project.setName(it.getString(1))
            project.setLastUpdateDate(DateFormats.parseDbDate(it.getString(2)))
            project.environment().setType(EnvironmentType.fromValue(it.getString(3)))
            project.setPhoto(it.getStringOrNull(4))
        } catch (ex: ParseException) {
            dao.countTags(project.id())
            return null
        }
        return project
    }

    // Completes projects in place and removes from the list every project whose environment or
    // configuration cannot be rebuilt. Projects sharing an id are grouped so they are handled
    // together. Example: ids [5, 7, 5] give the groups 5→[p0, p2] and 7→[p1]; if loading fails for
    // p0, both p0 and p2 are removed.
    fun fillProject(projects: MutableList<Project>) {
        val incompleteProjectIds = mutableListOf<Long>()
        val projectsToLoad = HashMap<Long, MutableList<Project>>()
        for (project in projects) {
            if (projectsToLoad.containsKey(project.id())) {
                val v = projectsToLoad[project.id()]!!
                v.add(project)
            } else {
                val list: MutableList<Project> = mutableListOf()
                list.add(project)
                projectsToLoad[project.id()] = list
            }
        }
        val captures = manager.getEnvironments()
        // Each of the four statuses stays true unless the project has that environment type, so
        // only the status for the project's own type can become false.
        projects.forEach { rawProject ->
            val captureLoadingStatus = if (rawProject.environment().type() == EnvironmentType.ROOM_3D) {
                val captureDb = captures.database()
                // Takes the configuration id from column 0 of the first capture row. No row, no
                // configuration found, or an SQLDataException each give false.
                captureDb.findCaptureById(rawProject.id()).use { cursorResult ->
                    when {
                        cursorResult.moveToNext() -> try {
                            val configurationId = cursorResult.getLong(0)
                            captures.manager.getConfigurations().loadConfigurationById(configurationId)?.let {
                                rawProject.addConfiguration(it)
                                true
                            } ?: false
                        } catch (e: SQLDataException) {
                            false
                        }
                        else                      -> false
                    }
                }
            } else true

            val serverCaptureLoadingStatus = if (rawProject.environment().type() == EnvironmentType.SERVER_CAPTURE) {
                val captureDb = captures.database()
                // Reads column 0 of the first row as a nullable Long. No row or a null value both
                // lead to false below.
                val serverCaptureId: Long? = captureDb.findWhitepageCapture(rawProject.id()).use { it ->
                    when {
                        it.moveToNext() -> it.getLongObject(0)
                        else            -> null
                    }
                }
                val whitepageCapture = when (serverCaptureId) {
                    null -> null
                    else -> {
                        val captureRepository = captures.manager.getDataLayer(DataLayerManager.DataLayerType.SERVER_CAPTURES) as CaptureRepository
                        // Looks up the id through the catalog product search sorted by name
                        // ascending, then reads only the first result as a capture, using an empty
                        // map and fresh temp data.
                        captureRepository.manager.storage.catalogView().productSearchActions()
                                .searchProducts(serverCaptureId, null, SortingOrder.NAME_ASC)
                                .use { cursorResult ->
                                    when {
                                        cursorResult.moveToNext() -> captureRepository.readCapture(
                                                cursorResult, mapOf(), ServerCapture.ServerCaptureTempData())
                                        else                      -> null
                                    }
                                }
                    }
                }
                when (whitepageCapture) {
                    null -> false
                    else -> {
                        rawProject.environment().serverCaptures().set(whitepageCapture)
                        true
                    }
                }
            }else true

            val userCaptureLoadingStatus = if (rawProject.environment().type() == EnvironmentType.USER_CAPTURE) {
                try {
                    // A QueryException marks the project incomplete; any other exception
                    // propagates out of fillProject.
                    rawProject.environment().userCaptures().add(captures.loadCaptures(rawProject, BaseCapture.CaptureType.USER, UserCaptureFactory))
                    true
                } catch (e: QueryException) {
                    false
                }
            } else true

            val whitepageLoadingStatus = if (rawProject.environment().type() == EnvironmentType.WHITEPAGE_CAPTURE) {
                try {
                    // An exception while loading clears the project's white-page captures and is
                    // rethrown, which ends fillProject. Exactly one loaded capture is accepted;
                    // zero or several mark the project incomplete.
                    captures.loadCaptures(rawProject, BaseCapture.CaptureType.WHITEPAGE, WhitePageCaptureFactory)
                }catch (e: Exception){
                    rawProject.environment().whitePageCaptures().clear()
                    throw e
                }.let { whitepageCaptures ->
                    try {
                        when (whitepageCaptures.size) {
                            1 -> {
                                rawProject.environment().whitePageCaptures().set(whitepageCaptures[0])
                                true
                            }
                            else -> {
                                false
                            }
                        }}catch (e: Exception){
                        rawProject.environment().whitePageCaptures().clear()
                        throw e
                    }
                }
            } else true

            // Infix and binds tighter than ==, so the whole conjunction is compared with false,
            // and any failed status adds the id.
            if (captureLoadingStatus and serverCaptureLoadingStatus and userCaptureLoadingStatus and whitepageLoadingStatus == false) {
                incompleteProjectIds.add(rawProject.id())
            }
        }
        // Removing by group drops every project with a failed id. projectsToLoad still keeps that
        // id as a key, so it is included in the findProjects query below.
        incompleteProjectIds.forEach { discardedId ->
            val toRemove: List<Project> = projectsToLoad[discardedId]!!
            projects.removeAll(toRemove)
        }
        // Tags are loaded only for the projects still in the list.
        manager.localTags.loadTags(projects, TagRepository.TagMode.FILL)
        val projectIds: MutableSet<Long> = projectsToLoad.keys
        val configurationIds: MutableList<Pair<Long, Long>> = mutableListOf()
        // Each row pairs a configuration id (column 0) with a project id (column 1).
        dao.findProjects(projectIds).use {
            while (it.moveToNext()) {
                configurationIds.add(Pair(first = it.getLong(0), second = it.getLong(1)))
            }
        }
        for (pair in configurationIds) {
            var error: Boolean = false
            val configuration: Configuration? = try {
                configurationLoader().loadConfigurationById(pair.first)
            } catch (e: SQLDataException) {
                error = true
                null
            }
            val projectId: Long = pair.second
            when {
                configuration != null -> {
                    val projectsWithId = projectsToLoad[projectId]!!
                    val size = projectsWithId.size
                    // The first project with the id receives the loaded configuration itself; each
                    // further project with that id gets the result of configuration.copy().
                    for (i in 0 until size) {
                        if (i == 0) projectsWithId[i].addConfiguration(configuration)
                        else projectsWithId[i].addConfiguration(configuration.copy())
                    }
                }
                // Only an SQLDataException removes the projects. A null configuration without an
                // error is ignored, and the project stays in the list.
                error                 -> {
                    incompleteProjectIds.add(projectId)
                    val invalidProjects = projectsToLoad[projectId]!!
                    projects.removeAll(invalidProjects)
                }
            }
        }
        // Construction data is filled in one batch over all configurations of the remaining
        // projects.
        val allConfigurations = ArrayList<Configuration>()
        for (project in projects) {
        allConfigurations.addAll(project.allConfigurations())
        }
        configurationLoader().fillConstructionData(allConfigurations)

        if (!incompleteProjectIds.isEmpty()) {
                loadProjects(incompleteProjectIds)
        }
    }

    // Reads only the first matching row and builds the project through the PROJECTS data layer of
    // the global DataLayerManager instance, with includeCommit false. It then runs fillProject on
    // a one-element list. Returns null when no row matches or the date cannot be parsed.
    fun loadProject(projectId: Long): Project? {
        return dao.projectCursor(false, projectId = projectId, searchValues = null).use {
            when {
                it.moveToNext() -> (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData).projectFromCursor(it, false)
                else            -> null
            }
        }?.let {
            fillProject(mutableListOf(it))
            it
        }
    }

    // Deferred until subscription; it then runs queryProjects with the emitter on the computation
    // scheduler and buffers every emitted project.
    fun searchProjects(includeCommit: Boolean, searchValues: ProjectSearch?): Flowable<Project> = Flowable.create(
            FlowableOnSubscribe<Project> {
                this.queryProjects(it, includeCommit, searchValues)
            }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())

    // With a subscriber, results go to the emitter and the returned list stays empty. With a null
    // subscriber, the collected list is returned and any exception is only printed.
    fun queryProjects(
                     subscriber: FlowableEmitter<in Project>?,
                     includeCommit: Boolean,
                     searchValues: ProjectSearch?): MutableList<Project> {
        var projects: MutableList<Project> = mutableListOf()
        dao.projectCursor(includeCommit, projectId = null, searchValues = searchValues).use {
            try {
                // Rows become projects through projectFromCursor, pass through the filter below,
                // and fillProject is registered as the list action.
                val extracted = CursorListBuilder<Project>(10)
                        .withCursor(it)
                        .withFilter { project: Project -> if (searchValues != null) {
                            for (field: ProjectField in searchValues.activatedPredefinedFields()) {
                                // the predefined field at this position is checked against the project's total price
                                val predefined: SearchField? = field.predefined
                                if (predefined != null && predefined.ordinal == 3 && !field.isValid(project.totalPrice)) return@withFilter false
                            }
                        }
                            true }
                        .withFallbackExtractor { projectFromCursor(it, false) }
                        .withListAction(this::fillProject)
                if (subscriber != null) {
                    extracted.withSubscriber(subscriber).collectResults()
                } else extracted.collectResults().let { projects = it.toMutableList() }
                // onComplete is sent only while the subscriber has not cancelled; any exception
                // inside the cursor block is sent to it as onError.
                if (subscriber != null && !subscriber.isCancelled) subscriber.onComplete()
            } catch (ex: Exception) {
                subscriber?.onError(ex) ?: ex.printStackTrace()
            }
        }
        return projects
    }

    // Does nothing and returns null unless the version cache reports that projects are displayed.
    // Only the new-project branch returns a project.
    fun finishProject(finishedProject: Project, intermediateProject: Project?, isNewProject: Boolean): Project? {
        val version = manager.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        if (version.isProjectsDisplayed) {
            val shouldShare: Boolean = finishedProject.isSaved
            when {
                isNewProject -> {
                    // The copy is saved, not finishedProject, and shouldShare is always passed as
                    // true. The copy gets its photo back from finishedProject only when it is not
                    // shared.
                    val newProject = finishedProject.copy()
                    newProject.prepareForCreation(shouldShare, shouldShare, false)
                    if (!shouldShare) newProject.setPhoto(finishedProject.photo())
                    saveProject(newProject, true, false)
                    return newProject
                }
                intermediateProject != null && intermediateProject.isSaved -> {
                    val oldPicture = intermediateProject.photo()
                    if (finishedProject.photo() != null) {
                        // A shared project gets its own copy of the photo under a generated JPG
                        // name in the screenshot directory; otherwise the same path is reused. If
                        // copyFileTo yields null, nothing is updated and the old picture is kept.
                        val finishedPicture = if (shouldShare) File(DocumentFiles.directoryFor(DirectoryType.PROJECT_SCREENSHOT), CommonUtils.generateJpgName()).absolutePath.let {
                            DocumentFiles.copyFileTo(finishedProject.photo()!!, it)
                        } else finishedProject.photo()
                        finishedPicture?.let {
                            intermediateProject.setPhoto(it)
                            manager.storage.optionsView().run(ProjectCopyAction(this, intermediateProject))
                            // The old picture is deleted only after ProjectCopyAction has been
                            // passed to the options view's run.
                            DocumentFiles.deleteFile(oldPicture)
                        }
                    }
                }
            }
        }
        return null
    }

}
