/*
 * Appends a horizontal separator to a project menu grid that fills one row across the holder's
 * full column count. The separator is a FrameLayout holding a divider-colored line inset from both
 * edges, with background-colored blocks filling the inset areas at the start and end.
 */
package app.ar.visualization

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Adds a divider line spanning the menu's columns to the [GridLayout].
 */
internal class ProjectMenuGridSetup(
    private val grid: GridLayout
) : (ToolProjectMenu.MenuHolder) -> Unit {
    /**
     * Starts a new row, then adds one divider row occupying all menu.columns columns starting at
     * menu.column.
     */
    override fun invoke(menu: ToolProjectMenu.MenuHolder) {
        menu.advanceCell(span = menu.columns, newRow = true)
        val framyeLayout = FrameLayout(menu.context)
        // Both sizes are truncated to whole pixels. At density 1.5 the line is 1 px (1.5
        // truncated) and the inset is 18 px.
        val lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, menu.context.resources.displayMetrics).toInt()
        val inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, menu.context.resources.displayMetrics).toInt()
        val leftView = View(menu.context)
        leftView.setBackgroundResource(R.color.background)
        val leftViewParams = FrameLayout.LayoutParams(inset, lineHeight)
        leftViewParams.gravity = Gravity.START
        framyeLayout.addView(leftView, leftViewParams)
        val container = View(menu.context)
        container.setBackgroundResource(R.color.list_divider_light)
        // Takes the frame's width minus 12 dp margins on each side, so the line sits between the
        // two edge blocks.
        val containerParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight)
        containerParams.rightMargin = inset
        containerParams.leftMargin = inset
        framyeLayout.addView(container, containerParams)
        val rightView = View(menu.context)
        rightView.setBackgroundResource(R.color.background)
        val rightViewParams = FrameLayout.LayoutParams(inset, lineHeight)
        rightViewParams.gravity = Gravity.END
        framyeLayout.addView(rightView, rightViewParams)
        val params = GridLayout.LayoutParams()
        params.height = GridLayout.LayoutParams.WRAP_CONTENT
        params.width = 0
        // A width of zero with weight 1 across all menu.columns columns lets the separator stretch
        // over the whole row.
        params.columnSpec = GridLayout.spec(menu.column, menu.columns, 1f)
        params.rowSpec = GridLayout.spec(menu.row)
        params.setGravity(0)
        grid.addView(framyeLayout, params)
        // Moves the holder's column past every column the separator occupies, for example from 0
        // to 3 in a three-column menu.
        menu.column += menu.columns
    }
}
