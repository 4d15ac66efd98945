/*
 * Removes input focus from every edit text registered in a project menu holder and skips null
 * entries.
 */
package app.ar.visualization

import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu

internal object ClearEditTextFocusAction : (ToolProjectMenu.MenuHolder) -> Unit {
    override fun invoke(menu: ToolProjectMenu.MenuHolder) {
        for (field in menu.editTexts.values) {
            field?.clearFocus()
        }
    }
}
