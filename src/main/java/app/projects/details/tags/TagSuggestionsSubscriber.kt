/*
 * Swaps the fragment view helper's tag suggestions source for a new LocalTagsLoader. The loader is
 * built from the holder's context, its search fields mapped as project inputs, and the fragment's
 * controller.
 */
package app.projects.details.tags

import android.widget.EditText
import app.catalog.actions.LocalTagsLoader
import app.catalog.actions.ProjectInputsForm
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment.ProjectViewHolder

class TagSuggestionsSubscriber(
    val fragment: ProjectFragment,
) : (ProjectViewHolder) -> Unit {
    override fun invoke(holder: ProjectViewHolder) {
        val context = holder.context
        val projectsForm: HashMap<ProjectInputsForm.InputType, EditText> =
            holder.search.searchFieldsAsProjectInputs
        fragment.viewHelper.replaceWith(
            ProjectInputsForm.SuggestionType.TAGS_SUGGESTIONS,
            LocalTagsLoader(context, null, projectsForm, fragment.controller!!),
        )
    }
}
