/*
 * Deletes a tag when the remove button on its row is clicked. The tag leaves the project's tag
 * list at once, while the row collapses and is removed from the container only after the animation
 * ends, through a posted TagViewRemovalRunnable.
 */
package app.projects.details.tags

import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment.ProjectDetailsHolder

class TagRemoveClickListener(
    val tagItem: TagItemRenderer,
    val details: ProjectDetailsHolder,
    val tagView: View,
) : View.OnClickListener {
    override fun onClick(view: View) {
        tagItem.fragment.project.tags().remove(tagItem.tag)
        val collapseAnim =
            AnimationBuilder(
                view = tagView,
                type = AnimationType.COLLAPSE_HEIGHT,
                null,
            )
        collapseAnim.onEnd = {
            details.tagsContainer.post(TagViewRemovalRunnable(this))
        }
        collapseAnim.start()
    }
}
