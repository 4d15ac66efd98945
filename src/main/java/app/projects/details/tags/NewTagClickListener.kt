/*
 * Handles the tag section's add button by trying to add the typed text as a CUSTOM tag to the
 * fragment's project. On success the new row is rendered and the input is reset. On failure the
 * input shows an error chosen by whether the name is empty.
 */
package app.projects.details.tags

import android.view.LayoutInflater
import android.view.View
import app.catalog.actions.ViewUtils
import app.configurator3.getFlavorString
import app.showcase.InputFieldFactory
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment.ProjectDetailsHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory

class NewTagClickListener(
    val owner: TagAddingSectionRenderer,
    val details: ProjectDetailsHolder,
    val inputField: InputFieldFactory.InputView,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The work is posted to the view's queue, so it runs after the click callback has
        // returned.
        view.post {
            val stringValue: String = inputField.input.text.toString()
            val category: ProjectTagCategory = ProjectTagCategory.CUSTOM
            val freshTag = LocalTag(stringValue, category.dbValue)
            // addTagOfCategory returns false when it rejects the tag; the branch below reports an
            // empty name, and any other refusal as an existing keyword.
            val added: Boolean = owner.fragment.project.addTagOfCategory(freshTag, category)
            if (added) {
                owner.fragment.withView(
                    TagItemRenderer(
                        fragment = owner.fragment,
                        inflater = LayoutInflater.from(view.context),
                        tag = freshTag,
                    ),
                )
                // The field is cleared and the keyboard hidden only after a successful add, so a
                // rejected entry stays in place for editing.
                inputField.input.setText("")
                ViewUtils.hideKeyboard(view)
            } else {
                val value: String = freshTag.name()
                val errorMessage =
                    if (value.isEmpty()) {
                        details.getFlavorString(R.string.name_must_be_filled)
                    } else {
                        details.getFlavorString(R.string.keyword_already_exists)
                    }
                inputField.input.setError(errorMessage)
            }
        }
    }
}
