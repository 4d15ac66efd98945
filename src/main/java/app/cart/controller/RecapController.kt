/*
 * Drives the project recap screen. showDetails stores the session, marks each basic configuration
 * visible or hidden and picks an empty, list or single-details mode. Registered RecapListeners are
 * told after each change. exportFile records the action origin and photo and may ask for a project
 * name through a ProjectCreationDialog; submit then either opens a furniture URL or starts a
 * preparation task in the SubscriptionBag. `state` is lateinit, so showDetails must run before any
 * code that reads `project` or `state`. onPause disposes tasks and clears dialog listeners, and
 * onStart reattaches listeners to a name dialog still held by the fragment manager.
 */
package app.cart.controller

import android.content.DialogInterface
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ExternalLinkOpener
import app.configurator.ConfigurationSession
import app.configurator.ProjectDraft
import app.configurator.SceneController
import app.configurator2.SubscriptionBag
import app.controller.NavigationScreen
import app.controller.ProjectDetailsScreen
import app.controller.RecapListener
import app.controller.RecapScreen
import app.controller2.AppController
import app.cart.email.CartEmailGenerator
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import app.documents.files.DocumentFiles
import app.form.FormObserver
import app.project.capture.ProjectOutputType
import app.quote.sender.ConfirmationDialogFragment
import app.quote.sender.ProjectCreationDialog
import app.view.ActionListener
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class RecapController(
    instanceKey: NavigationScreen.ScreenPlacement
) : ActivityFragmentBase(instanceKey), ProjectDetailsScreen {
    /**
     * submit registers each preparation under the one PROJECT_PREPARATION key via replaceWith;
     * onPause disposes all of them.
     */
    internal val executor = SubscriptionBag()
    private var mode = ProjectDetailsScreen.DetailsMode.LIST
    private val listeners = HashSet<RecapListener>()
    /**
     * Maps each configuration to whether it is shown. isLoaded turns true as soon as any value is
     * true.
     */
    internal val configurations: MutableMap<Configuration, Boolean> = ConcurrentHashMap()
    private var selectedConfiguration: Configuration? = null
    internal lateinit var state: ConfigurationSession
    override var senderFormResult: SenderFormResult? = null
        set(result) {
            // Acts only when the value changes, so assigning the same result again neither
            // re-shows the form nor fires onRecapSent. The screen is updated before the field is
            // stored.
            if (field != result) {
                recapScreen.showSenderForm(result)
                field = result
                listeners.forEach { it.onRecapSent() }
            }
        }

    internal val creationInfo = ProjectDraft()
    private var origin = ActionListener.Action.ADD_TO_CART
    internal enum class PreparationTask {
        PROJECT_PREPARATION
    }
    enum class RecapDialogTag {
        PROJECT_NAME;

        fun tag(controller: ActivityFragmentBase): String =
            controller.keyFor("RecapControllerDialog-$name")
    }

    override val project: Project get() = state.project

    private val creationInfoListener = object : FormObserver {
        // draft!! throws on null. Photo, tags and name are copied only when present or non-empty,
        // so blank dialog fields keep earlier values, while isNew is always copied; submit then
        // runs with the origin set by exportFile.
        override fun onDraftChanged(draft: ProjectDraft?) {
            val info = draft!!
            creationInfo.run {
                isNew = info.isNew
                info.photo?.let { photo = it }
                if (info.name.isNotEmpty()) {
                    name = info.name
                }
                info.customerNameTag?.let { customerNameTag = it }
                info.userLoginTag?.let { userLoginTag = it }
            }
            submit()
        }
    }

    // On the negative button (-2), the captured photo is deleted
    private val negativeListener = { _: DialogInterface, which: Int ->
        if (which == -2) {
            // Clearing the path after deletion keeps creationInfo from pointing at a removed file;
            // other buttons leave the photo in place.
            creationInfo.photo?.let { photoPath ->
                DocumentFiles.deleteFile(photoPath)
                creationInfo.photo = null
            }
        }
        Unit
    }

    /**
     * A null listener is accepted (init passes one) so that the first call can switch the opening
     * mode to NORMAL and set ready exactly once.
     */
    override fun addRecapListener(listener: RecapListener?) {
        listener?.let { listeners.add(it) }
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            ready = true
        }
    }

    override val recapScreen: RecapScreen
        get() = when (instanceKey) {
            NavigationScreen.ScreenPlacement.RECAP_SEND,
            NavigationScreen.ScreenPlacement.RECAP_PROJECT,
            NavigationScreen.ScreenPlacement.RECAP_ONLY -> activity!!.getRegisteredItem(
                NavigationScreen.ScreenPlacement.SENDER_IN_ACTIVITY
            ) as RecapScreen
            else -> throw IllegalArgumentException("Cannot find recap instance key $instanceKey")
        }

    override fun onStart() {
        (activity!!.supportFragmentManager
            .findFragmentByTag(RecapDialogTag.PROJECT_NAME.tag(this)) as ProjectCreationDialog?)?.let {
            it.setListener(creationInfoListener)
            it.onConfirm = negativeListener
        }
    }

    override val displayMode get() = mode
    override val configurationVisibilities get() = configurations

    override val isConfigurationSelected: Boolean
        get() {
            // Nothing counts as selected until a configuration is visible. For RECAP_SEND in
            // FURNITURE_LINK mode it also needs a single furniture with a URL, matching submit,
            // which opens the first configuration's URL.
            if (!isLoaded) return false
            return when (instanceKey) {
                NavigationScreen.ScreenPlacement.RECAP_SEND -> {
                    when (DirectSenderPolicy.resolveSenderMode(activity!!)) {
                        ProjectOutputType.FURNITURE_LINK -> state.hasSingleFurnitureWithUrl
                        else -> true
                    }
                }
                else -> true
            }
        }

    override val configuration get() = selectedConfiguration

    /**
     * An empty map, or one with every value false, gives false.
     */
    override val isLoaded get() = configurations.values.contains(true)

    override fun setConfigurationSelected(configuration: Configuration, selected: Boolean) {
        // isLoaded is captured first, so listeners get setLoading(true) only when this change
        // flips it. Example: turning on the first configuration in an all-false map moves isLoaded
        // from false to true and sends true; turning on a second one sends false.
        val loadedState: Boolean = isLoaded
        configurations[configuration] = selected
        for (listener in listeners) {
            listener.setLoading(loadedState != isLoaded)
            listener.onRecapRefresh()
        }
    }

    override fun showDetails(state: ConfigurationSession) {
        configurations.clear()
        this.state = state.duplicate()
        val selectedIds = this.state.selectedIds
        // An empty selectedIds shows every configuration; otherwise only those whose instanceId is
        // listed. The mode follows the count: 0 gives EMPTY, 1 gives DETAILS_SINGLE, 2 or more
        // gives LIST.
        val showAll: Boolean = selectedIds.isEmpty()
        for (configuration in this.state.project.basicConfigurations()) {
            configurations[configuration] = showAll || selectedIds.contains(configuration.instanceId())
        }
        mode = ProjectDetailsScreen.DetailsMode.EMPTY
        if (configurations.size > 1) mode = ProjectDetailsScreen.DetailsMode.LIST
        if (configurations.size == 1) mode = ProjectDetailsScreen.DetailsMode.DETAILS_SINGLE
        // The first key is taken only when the mode neither displays a list nor lacks content;
        // iterator().next() needs a non-empty map.
        selectedConfiguration = if (mode.displayList() || !mode.hasContent()) {
            null
        } else {
            configurations.keys.iterator().next()
        }
        notifyListeners()
    }

    override fun selectConfiguration(configuration: Configuration) {
        // Uses DETAILS_FROM_LIST when several configurations exist and DETAILS_SINGLE otherwise.
        // The configuration is not checked against the map.
        mode = if (configurations.size > 1) {
            ProjectDetailsScreen.DetailsMode.DETAILS_FROM_LIST
        } else {
            ProjectDetailsScreen.DetailsMode.DETAILS_SINGLE
        }
        selectedConfiguration = configuration
        notifyListeners()
    }

    override fun clearSelection() {
        // Clearing the selection starts CartActivity rather than resetting the mode and selection
        // here.
        activity!!.startActivity(CartActivity.createIntent(activity!!))
    }

    override fun clearDetails() {
        mode = ProjectDetailsScreen.DetailsMode.LIST
        selectedConfiguration = null
        notifyListeners()
    }

    override fun hideRecap() {
        for (listener in listeners) {
            listener.onRecapRefresh()
        }
    }

    override fun removeRecapListener(listener: RecapListener) {
        listeners.remove(listener)
    }

    /**
     * Each listener gets onRecapClosed and then onRecapRefresh, in that order.
     */
    fun notifyListeners() {
        for (listener in listeners) {
            listener.onRecapClosed()
            listener.onRecapRefresh()
        }
    }

    /**
     * The secondary button resolves the mail sender mode and the main button the general sender
     * mode. ADD_TO_CART gives null, meaning nothing is sent; any other origin throws.
     */
    fun resolveSendType(): ProjectOutputType? = when (origin) {
        ActionListener.Action.DIRECT_SEND_BUTTON_SECONDARY -> DirectSenderPolicy.resolveMailSenderMode(
            activity!!
        )
        ActionListener.Action.DIRECT_SEND_BUTTON_MAIN -> DirectSenderPolicy.resolveSenderMode(activity!!)
        ActionListener.Action.ADD_TO_CART -> null
        else -> throw IllegalArgumentException("Unsuported origin : " + origin.name)
    }

    fun submit() {
        // Both direct-send branches work the same way except for the mode resolveSendType picks.
        // In FURNITURE_LINK mode without a single furniture URL they do nothing, and url()!!
        // throws if the URL is null.
        when (origin) {
            ActionListener.Action.DIRECT_SEND_BUTTON_MAIN -> {
                val sendType: ProjectOutputType = resolveSendType()!!
                if (sendType == ProjectOutputType.FURNITURE_LINK) {
                    // Direct link: open the url of the furniture
                    if (state.hasSingleFurnitureWithUrl) {
                        val furnitureUrl = state.project.basicConfigurations().first().furniture().url()!!
                        ExternalLinkOpener.openUrl(activity!!, furnitureUrl)
                    }
                } else {
                    // Other send types: prepare the project first
                    val views = ArrayList<ProjectRecapView>()
                    executor.replaceWith(
                        PreparationTask.PROJECT_PREPARATION,
                        ProjectSaveFlow(this, views, sendType)
                    )
                }
            }
            ActionListener.Action.ADD_TO_CART -> {
                val views = ArrayList<ProjectRecapView>()
                // Add to cart hands ProjectPreparer the result of state.project.copy() and an
                // empty view list.
                val project: Project = state.project.copy()
                executor.replaceWith(PreparationTask.PROJECT_PREPARATION, ProjectPreparer(this, views, project))
            }
            ActionListener.Action.DIRECT_SEND_BUTTON_SECONDARY -> {
                val sendType: ProjectOutputType = resolveSendType()!!
                if (sendType == ProjectOutputType.FURNITURE_LINK) {
                    // Direct link: open the url of the furniture
                    if (state.hasSingleFurnitureWithUrl) {
                        val furnitureUrl = state.project.basicConfigurations().first().furniture().url()!!
                        ExternalLinkOpener.openUrl(activity!!, furnitureUrl)
                    }
                } else {
                    // Other send types: prepare the project first
                    val views = ArrayList<ProjectRecapView>()
                    executor.replaceWith(
                        PreparationTask.PROJECT_PREPARATION,
                        ProjectSaveFlow(this, views, sendType)
                    )
                }
            }
            else -> throw IllegalArgumentException("Unsuported origin : " + origin.name)
        }
    }

    override fun init() {
        addRecapListener(null)
    }

    override fun onPause() {
        // Each dialog found under a RecapDialogTag tag is cast to ConfirmationDialogFragment, and
        // its listeners are cleared so it no longer calls back into this controller while paused.
        executor.disposeAll()
        for (dialogTag in RecapDialogTag.values()) {
            (activity!!.supportFragmentManager
                .findFragmentByTag(dialogTag.tag(this)) as ConfirmationDialogFragment?)?.clearListeners()
        }
    }

    fun saveProject(project: Project?) {
        // A null project is ignored. Otherwise the saved id goes into the API client's current
        // project, scene defaults are applied, and the session's project is replaced so that later
        // reads of `project` see the saved one.
        if (project == null) return
        AppController.getApiClient()
            .currentState().project
            .setId(project.id())
        SceneController.applySavedProjectDefault(AppController.getApiClient().sceneController(), project, false)
        state.replaceProject(project)
    }

    override fun exportFile(file: File?, origin: ActionListener.Action) {
        this.origin = origin
        // The draft is first filled from the session's project; the photo and name are then
        // overridden below.
        creationInfo.applyProject(state.project)
        // Set picture path
        if (file != null) {
            creationInfo.photo = file.absolutePath
        } else {
            creationInfo.photo = null
        }
        // A project not saved for the user gets an empty name, so that it can be asked for
        if (!state.project.isSavedForUser) {
            creationInfo.name = ""
        }

        val versionAvailable: Boolean =
            (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache).isProjectsDisplayed

        // Whether the project needs a name before it is sent
        var displayNameDialog: Boolean = false;
        var needName: Boolean = versionAvailable;
        var hasMultipleItems: Boolean = false

        val sendType: ProjectOutputType? = resolveSendType()
        // With a send type, needName follows it: addToCart true gives true, and addToProjects true
        // with versionAvailable false gives false. With ADD_TO_CART the type is null, so needName
        // stays versionAvailable and no dialog flag is read.
        if (sendType !== null) {
            needName = (sendType.addToCart || (sendType.addToProjects && versionAvailable));
            displayNameDialog = getBoolean(R.bool.quote_form_project_name_display)
        }

        // When displayNameDialog is true, this grouping is skipped, hasMultipleItems stays false
        // and submit runs at once.
        if (!displayNameDialog && needName) {
            val selectedConfigurations: MutableList<ProjectRecapView> = ArrayList<ProjectRecapView>()
            for (entry in configurations.entries) {
                if (entry.value) {
                    selectedConfigurations.add(
                        ProjectRecapView.classicUsage(
                            entry.key,
                            state.project
                        )
                    )
                }
            }
            val sortedProjects =
                (AppController.emailGenerator as CartEmailGenerator).groupByProject(
                    selectedConfigurations
                )
            // Stops at the first project group with several items; with one item per group the
            // flag stays false.
            for (project in sortedProjects) {
                val projectHasMultipleItems = project.hasMultipleItems()
                if (projectHasMultipleItems) {
                    hasMultipleItems = projectHasMultipleItems
                    break
                }
            }

        }

        // Ask for a project name when several items are sent and no name is set
        if (hasMultipleItems && creationInfo.name.length == 0) {
            // The dialog reuses creationInfoListener, so submit runs only after the user changes
            // the draft, not at this point.
            val projectCreationDialog =
                ProjectCreationDialog.newInstance(activity!!, state.project)
            projectCreationDialog.setListener(creationInfoListener)
            projectCreationDialog.onConfirm = negativeListener
            projectCreationDialog.show(
                activity!!.supportFragmentManager,
                RecapDialogTag.PROJECT_NAME.tag(this)
            )
        } else {
            submit()
        }
    }
}
