/*
 * Adds one button at the menu holder's current cell and then moves the holder's column past it, so
 * successive calls lay buttons out left to right.
 */
package app.ar.visualization

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton

internal class ProjectMenuButtonSetup(
    private val columnSpan: Int,
    private val enabled: Boolean,
    private val inflater: LayoutInflater,
    private val grid: GridLayout,
    @StringRes private val textResId: Int,
    @DrawableRes private val iconResId: Int
) : (ToolProjectMenu.MenuHolder) -> TalrerelButton {
    override fun invoke(menu: ToolProjectMenu.MenuHolder): TalrerelButton {
        menu.advanceCell(span = columnSpan, newRow = enabled)
        // Inflated against the grid without attaching it, so the XML layout params are built for
        // the grid and then copied into GridLayout params.
        val button =
            inflater.inflate(R.layout.fragment_project_menu_button, grid, false)
                .let { it as TalrerelButton }
        button.setText(textResId)
        button.setCompoundDrawableResources(iconResId, 0, 0, 0)
        val params = GridLayout.LayoutParams(button.layoutParams)
        params.height = GridLayout.LayoutParams.WRAP_CONTENT
        // A width of zero with a column weight of 1 lets the grid share free width among weighted
        // cells, so the button stretches across its span.
        params.width = 0
        params.columnSpec = GridLayout.spec(menu.column, columnSpan, 1f)
        params.rowSpec = GridLayout.spec(menu.row, 1, 1f)
        params.setGravity(0)
        // 8 dp is converted to pixels and truncated, so at density 2.0 every side gets 16 px.
        val margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, menu.context.resources.displayMetrics).toInt()
        params.topMargin = margins
        params.bottomMargin = margins
        params.rightMargin = margins
        params.leftMargin = margins
        grid.addView(button, params)
        // Example: starting at column 1 with span 2, the next element begins at column 3.
        menu.column += columnSpan
        return button
    }
}
