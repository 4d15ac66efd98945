package app.cart.adapter

import android.view.View

/**
 * Tells the section's listeners that a project row's button was pressed: [action] 0 removes the
 * project, 1 visualizes (opens) it; [position] is the row's position at bind time.
 */
internal class ProjectActionListener(
    private val action: Int,
    private val position: Int,
    private val item: ProjectSection.ProjectItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        val project = item.content()!!
        for (listener in item.outer.listeners) {
            when (action) {
                0 -> listener.onProjectDeleted(project, position)
                1 -> listener.onProjectOpened(project, position)
                else -> throw IllegalArgumentException("Unknown project action : $action")
            }
        }
    }
}
