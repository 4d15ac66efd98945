/*
 * Holds the default project sorting, DATE, which AppPreferences uses for PROJECT_SORTING.
 */
package app.preferences

import com.talrerel.osmose.core.model.enums.project.ProjectSorting

object SortingDefaults {

    val defaultSorting: ProjectSorting = ProjectSorting.DATE
}
