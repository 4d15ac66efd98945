/*
 * Builds the tag section of the project details: an add row with a keyword input and an add
 * button, then one row per existing CUSTOM tag. The button's NewTagClickListener receives this
 * renderer, so it reaches the same fragment to add and render tags.
 */
package app.projects.details.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.actions.ProjectInputsForm
import app.configurator3.getFlavorString
import app.showcase.InputFieldFactory
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment.ProjectDetailsHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory

class TagAddingSectionRenderer(
    val fragment: ProjectDetailsFragment,
    val inflater: LayoutInflater,
) : (ProjectDetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsHolder) {
        val tagAddSection =
            inflater.inflate(R.layout.item_tag_add, holder.tagsContainer, false)
        val tagAddInputContainer: ViewGroup =
            tagAddSection.findViewById(R.id.item_tag_add_input_container)
        val keywordHint = holder.getFlavorString(R.string.keyword)
        val tagInputField =
            InputFieldFactory.configureInput(
                tagAddInputContainer,
                keywordHint,
                false,
                InputFieldFactory.InputType.AUTOCOMPLETE_TEXT,
                null,
                *arrayOf<View.OnFocusChangeListener>(),
            )
        // Registering the input under TAGS puts it in the holder's editTexts map alongside the
        // other form fields.
        holder.editTexts[ProjectInputsForm.InputType.TAGS] = tagInputField.input
        tagAddInputContainer.addView(tagInputField.parent)
        val newTagButton = tagAddSection.findViewById<View>(R.id.item_tag_add)
        newTagButton.setOnClickListener(
            NewTagClickListener(
                owner = this,
                details = holder,
                inputField = tagInputField,
            ),
        )
        holder.tagsContainer.addView(tagAddSection)

        // Existing tags are rendered after the add row is in the container; TagItemRenderer
        // inserts each at index 1, so later tags end up above earlier ones.
        fragment.project.tagsOfCategory(ProjectTagCategory.CUSTOM)
            .forEach { tag ->
                fragment.withView(TagItemRenderer(fragment = fragment, inflater = inflater, tag = tag))
            }
    }
}
