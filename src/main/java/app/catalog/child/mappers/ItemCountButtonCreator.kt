package app.catalog.child.mappers

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Lambda implementation that: adds a button showing [count] to the holder's grid and
 * registers it in the holder's buttons.
 *
 * @property fragment the view.
 * @property inflater for rendering the layouts.
 * @property count is the number to display on the button.
 */
class ItemCountButtonCreator(
    val fragment: CatalogParametricItemCountFragment,
    val inflater: LayoutInflater,
    val count: Int
) : (CatalogParametricItemCountFragment.ItemCountHolder) -> Unit {

    override fun invoke(param: CatalogParametricItemCountFragment.ItemCountHolder) {
        val buttonView = inflater.inflate(
            R.layout.item_parametric_itemcount_button, param.grid, false
        )
        val numButton = buttonView.findViewById<Button>(
            R.id.item_parametric_itemcount_button
        )
        numButton.text = count.toString()
        numButton.setOnClickListener(ParametricItemCountClickListener(this))

        val layoutParams = buttonView.layoutParams
        val params = GridLayout.LayoutParams(layoutParams)
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the grid puts the button in the next free
        // cell.
        params.columnSpec = GridLayout.spec(Integer.MIN_VALUE)
        params.rowSpec = GridLayout.spec(Integer.MIN_VALUE)
        params.setGravity(0)
        param.grid.addView(buttonView, params)

        // Buttons are keyed by count, so a second button with the same count replaces the first
        // entry here.
        param.buttons[count] = numButton
    }
}
