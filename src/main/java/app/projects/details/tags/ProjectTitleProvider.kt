/*
 * Chooses the title for a project navigation item from its display mode: a shortened project name,
 * or fixed strings for the projects and search modes. An unsupported mode is reported as a silent
 * error and falls back to the projects title.
 */
package app.projects.details.tags

import android.content.Context
import app.configurator3.getFlavorString
import app.crash.report.CrashReport
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectTitleProvider(
    val fragment: ProjectFragment,
) : (ProjectNavigationItem) -> String {
    override fun invoke(navigationItem: ProjectNavigationItem): String =
        when (navigationItem.displayMode.ordinal) {
            2 -> {
                val project: Project? = navigationItem.project
                if (project == null) {
                    fragment.getFlavorString(R.string.my_project)
                } else {
                    val context: Context = fragment.requireContext()
                    // A null or empty name gives an empty title, not the my_project string.
                    project.name().orEmpty()
                        .takeIf { it.isNotEmpty() }
                        ?.let { projectName ->
                            val maxLength: Int = context.resources.getInteger(R.integer.short_name_max_length)
                            // Too long names are cut at the first space if it lies within the limit, else at the limit
                            if (projectName.length > maxLength) {
                                val firstIndexOfSpace: Int = projectName.indexOf(" ")
                                // The lower bound 1 rules out a leading space at index 0 and -1
                                // for no space. With a limit of 10, "Alpha Beta Gamma" becomes
                                // "Alpha", and "Supercalifragilistic", which has no space, becomes
                                // its first 10 characters.
                                if (1 <= firstIndexOfSpace && firstIndexOfSpace <= maxLength) {
                                    projectName.substring(0, firstIndexOfSpace)
                                } else {
                                    // This branch runs only for names longer than maxLength, so
                                    // coerceAtMost always picks maxLength.
                                    projectName.substring(0, projectName.length.coerceAtMost(maxLength))
                                }
                            } else {
                                projectName
                            }
                        } ?: ""
                }
            }
            0 -> fragment.getFlavorString(R.string.projects)
            1 -> fragment.getString(R.string.search)
            else -> {
                val exception: IllegalArgumentException =
                    IllegalArgumentException("Display mode not supported by clickable title")
                fragment.controller!!.showError(
                    CrashReport.ErrorReport(CrashReport.ReportType.SILENT, exception),
                )
                fragment.getFlavorString(R.string.projects)
            }
        }
}
