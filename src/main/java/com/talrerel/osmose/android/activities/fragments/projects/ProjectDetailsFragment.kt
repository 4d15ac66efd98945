/*
 * Shows and edits the details of one project, loaded lazily from the projects data layer by the id
 * in the arguments. onAttach picks the projects controller for the drawer or activity placement
 * and registers the fragment as its listener; onDetach removes it. onCreateView builds the delete
 * and 3D buttons, the input fields, the photo and the optional tags section from views the holder
 * finds lazily. Close and back requests both run the save action. Project updates and deletions
 * reset the controller.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.configurator3.getRequestOptions as glideOptions
import app.configurator3.getFlavorString as resolveString
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.controller.ProjectsScreen as AppProjectController
import app.controller.NavigationScreen as BaseController
import com.talrerel.osmose.android.interfaces.controllers.ProjectDetailsListener
import com.talrerel.osmose.android.jcbordelet.R
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ProjectInputsForm as ProjectFormHelper
import app.projects.details.tags.ProjectDetailsSaveAction
import app.projects.details.tags.TagAddingSectionRenderer
import com.talrerel.osmose.android.ui.common.FragmentViewHolder
import app.showcase.ButtonFactory.createButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.data.cached.DataLayerManager
import app.configuration.loading.ProjectData
import app.common.ScalePolicy as PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.Project
import unnamed.ProjectDetailsClickHandler
import java.util.HashMap

class ProjectDetailsFragment : BaseFragment<ProjectDetailsFragment.ProjectDetailsHolder>(), ProjectDetailsListener {
    /**
     * The project is loaded on first access, which happens in onCreateView. A null result from
     * loadProject makes the !! throw.
     */
    val project: Project by lazy {
        (DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.PROJECTS) as ProjectData).loadProject(
            requireArguments().getLong(
                "PROJECT_KEY"
            )
        )!!
    }
    var projectController: AppProjectController? = null

    /*
     * Fragment
     * ********************************************************* */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is the reverse of newInstance's mapping. PROJECTS_IN_ACTIVITY becomes NORMAL and
        // maps back to PROJECTS_IN_ACTIVITY. Any other placement becomes DRAWER and maps to
        // PROJECTS_IN_DRAWER.
        val placement =
            if (openingMode == BaseFragment.OpeningMode.DRAWER) BaseController.ScreenPlacement.PROJECTS_IN_DRAWER else BaseController.ScreenPlacement.PROJECTS_IN_ACTIVITY
        projectController = controller!!.getTab(placement) as AppProjectController
        if (projectController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement AppProjectController")
        }
        projectController!!.addListener(this)
        // onOpened gets the opening mode only when the controller is not yet ready, so attaching
        // to a ready controller does not open it again.
        if (!projectController!!.isReady()) projectController!!.onOpened(openingMode)
    }

    override fun onDetach() {
        // This relies on onAttach having set the controller; the !! throws otherwise.
        projectController!!.removeListener(this)
        projectController = null
        super.onDetach()
    }

    override fun createViewHolder(root: View) = ProjectDetailsHolder(root)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_project_details, container, false)
        setupViewHolder(v, savedInstanceState)
        withView {
            // Button 0 deletes and button 1 opens the 3D view; the number picks the action in
            // ProjectDetailsClickHandler.
            buttonsContainer.addView(
                createButton(
                    inflater,
                    buttonsContainer,
                    resolveString(this, R.string.delete),
                    R.drawable.ic_delete,
                    ProjectDetailsClickHandler(0, this@ProjectDetailsFragment)
                ).root
            )
            buttonsContainer.addView(
                createButton(
                    inflater,
                    buttonsContainer,
                    resolveString(this, R.string.display_in_3d),
                    R.drawable.ic_visualization,
                    ProjectDetailsClickHandler(1, this@ProjectDetailsFragment)
                ).root
            )
            // In NORMAL mode the top padding grows by the controller's current position: for
            // example, 16 plus 48 gives 64. Drawer mode keeps the layout's own padding.
            var paddingTop = mainContainer.paddingTop
            if (openingMode == BaseFragment.OpeningMode.NORMAL) {
                paddingTop += controller!!.getCurrentPosition()
            }
            mainContainer.setPadding(
                mainContainer.paddingLeft,
                paddingTop,
                mainContainer.paddingRight,
                mainContainer.paddingBottom
            )
            // The same editTexts map is passed later to the tag suggestion subscription.
            ProjectFormHelper.addInputFields(
                project,
                editTexts,
                inputContainer,
                false
            )
            // Without a main photo, the placeholder resource is shown and Glide is not called.
            // Otherwise a thumbnail at a tenth of the size loads first, and the companion options
            // supply the placeholder and error images.
            val photo = project.mainPhoto()
            if (photo != null) {
                photoView.set(
                    Glide.with(this@ProjectDetailsFragment)
                        .load(photo)
                        .apply(glideOptions)
                        .thumbnail(0.1f)
                )
            } else {
                photoView.setImageResource(R.drawable.placeholder_no_photo)
            }
            // The boolean resource hides the tags layout and skips its renderer. The tag
            // suggestion subscription below runs either way.
            val enabledTags =
                this.resources.getBoolean(R.bool.enable_project_tags)
            tagsLayout.visibility = if (enabledTags) View.VISIBLE else View.GONE
            if (enabledTags) withView(TagAddingSectionRenderer(this@ProjectDetailsFragment, inflater))
            ProjectFormHelper.subscribeToTagSuggestions(
                viewHelper,
                this.context,
                project,
                editTexts,
                controller!!
            )
        }
        return v
    }

    /**
     * Close and back share one save action. handlesBackPress and isEnabled forward to these, so
     * each path saves before returning false.
     */
    override fun onCloseRequested(): Boolean {
        withView(ProjectDetailsSaveAction(this))
        return false
    }

    override fun onBackRequested(): Boolean {
        withView(ProjectDetailsSaveAction(this))
        return false
    }

    /** The open drawer's back press closes this screen: its close request. */
    override fun handlesBackPress(): Boolean = onCloseRequested()

    /** The activity's back press outside the drawer is this screen's back request. */
    override fun isEnabled(): Boolean = onBackRequested()

    /**
     * Updates and deletions both only reset the controller.
     */
    override fun onProjectUpdated() {
        projectController!!.reset()
    }

    override fun onProjectDeleted(deletedProject: Project) {
        projectController!!.reset()
    }

    override fun onSearchModeChanged(forSearch: Boolean) {}

    /**
     * Views are looked up lazily through the lookup functions' codes on first read. editTexts
     * holds the input fields keyed by input type and is emptied by clear. saveState keeps nothing.
     */
    class ProjectDetailsHolder(root: View) : FragmentViewHolder(root) {
        val mainContainer: View by lazy(ProjectDetailsLayoutLookup(0, this))
        val buttonsContainer: ViewGroup by lazy(ProjectDetailsContainerLookup(0, this))
        val photoView: TalrerelImageView by lazy { findView(R.id.fragment_project_details_photo) as TalrerelImageView }
        val inputContainer: ViewGroup by lazy(ProjectDetailsContainerLookup(1, this))
        val editTexts: HashMap<ProjectFormHelper.InputType, EditText> = HashMap()
        val tagsContainer: ViewGroup by lazy(ProjectDetailsContainerLookup(2, this))
        val tagsLayout: View by lazy(ProjectDetailsLayoutLookup(1, this))

        override fun clear() {
            editTexts.clear()
        }

        override fun saveState(bundle: Bundle?) {}
    }

    companion object {
        /**
         * These options are built once for the class: fit-center scaling, size scaled by
         * ResourceHelper.memoryScale, no animation, and placeholder and error drawables.
         */
        private val glideOptions: RequestOptions = glideOptions(PhotoStyle.FIT_CENTER)
            .sizeMultiplier(ResourceHelper.memoryScale)
            .dontAnimate()
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)

        /**
         * The details of one project, read back by the fragment under "PROJECT_KEY"; the opening
         * mode follows the placement as for the project list.
         */
        @JvmStatic
        fun newInstance(targetedController: BaseController.ScreenPlacement, projectId: Long): ProjectDetailsFragment {
            return ProjectDetailsFragment().apply {
                arguments = Bundle().apply {
                    BaseFragment.putOpeningArgs(
                        this,
                        if (targetedController === BaseController.ScreenPlacement.PROJECTS_IN_ACTIVITY) BaseFragment.OpeningMode.NORMAL else BaseFragment.OpeningMode.DRAWER,
                        null
                    )
                    putLong("PROJECT_KEY", projectId)
                }
            }
        }
    }
}
