/*
 * Renders one tag row: inflates item_tag, shows the tag's name, wires its delete button to a
 * TagRemoveClickListener, inserts the row into the tags container and runs an expand-height
 * animation on it. Both the add section and the new-tag listener pass it to fragment.withView.
 */
package app.projects.details.tags

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment.ProjectDetailsHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

class TagItemRenderer(
    val fragment: ProjectDetailsFragment,
    val inflater: LayoutInflater,
    val tag: LocalTag,
) : (ProjectDetailsHolder) -> Unit {
    override fun invoke(holder: ProjectDetailsHolder) {
        val tagLayout =
            inflater.inflate(R.layout.item_tag, holder.tagsContainer, false)
        val tagText = tagLayout.findViewById<TextView>(R.id.item_tag_name)
        val tagRemoveButton: View = tagLayout.findViewById<View>(R.id.item_tag_delete)
        tagText.text = tag.name()
        tagRemoveButton.setOnClickListener(
            TagRemoveClickListener(
                tagItem = this,
                details = holder,
                tagView = tagLayout,
            ),
        )
        // Each row goes to index 1, so rows end up newest first: adding A and then B puts B at 1
        // and A at 2.
        holder.tagsContainer.addView(tagLayout, 1)
        val expandAnim =
            AnimationBuilder(
                view = tagLayout,
                type = AnimationType.EXPAND_HEIGHT,
                null,
            )
        expandAnim.start()
    }
}
