/*
 * Collects a project's details in a form and hands them back as a ProjectDraft. The project
 * travels serialized in the arguments and is read lazily. configureBuilder builds one EditText per
 * input type into the inputs map and wires tag suggestions, and confirming copies those fields
 * into a new draft for the FormObserver. setListener must be called before confirm.
 */
package app.quote.sender

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.catalog.actions.ProjectInputsForm
import app.configurator.ProjectDraft
import app.configurator3.getFlavorString
import app.form.FormObserver
import app.main.MainView
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreationDialog : ConfirmationDialogFragment() {
    companion object {
        private const val PROJECT_CREATION_PROJECT_KEY = "PROJECT_CREATION_PROJECT_KEY"

        fun newInstance(context: Context, project: Project) : ProjectCreationDialog {
            val instance = ProjectCreationDialog()

            val args = Bundle()
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", getFlavorString(context, R.string.project))
            args.putString("PositiveTextKey", getFlavorString(context, R.string.save))
            args.putSerializable(PROJECT_CREATION_PROJECT_KEY, project)

            instance.arguments = args

            return instance
        }

    }


    private var listener: FormObserver? = null

    private val inputs = HashMap<ProjectInputsForm.InputType, EditText>()
    /**
     * Read on first use, which is configureBuilder; the !! throws if the fragment has no
     * arguments.
     */
    private val project: Project by lazy { this.arguments!!.getSerializable(PROJECT_CREATION_PROJECT_KEY) as Project }



    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }



    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Back presses and outside touches no longer dismiss the dialog.
        isCancelable = false

        val root = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_project_creation, null, false) as ViewGroup
        ProjectInputsForm.addInputFields(project, inputs, root, true)
        // Needs the host activity to be a MainView; any other activity makes the !! throw.
        ProjectInputsForm.subscribeToTagSuggestions(
            requestTracker, context!!, project, inputs, (activity as MainView?)!!
        )

        builder.setView(root)
    }



    override fun shouldDismissOnConfirm(): Boolean {
        val draft = ProjectDraft()
        ProjectInputsForm.updateCreationInfo(draft, project, inputs)
        // Throws if setListener was never called; the dialog always closes after the draft is
        // sent.
        listener!!.onDraftChanged(draft)
        return true
    }


    fun setListener(listener: FormObserver) {
        this.listener = listener
    }

}
