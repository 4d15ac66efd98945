/*
 * On click, indexes 0 and 1 both remove the drawer manager's content fragment; any other index
 * throws NullPointerException when the view is clicked.
 */
package app.drawer

import android.view.View

class DrawerClickListener(private val index: Int, private val target: BaseActivity.DrawerManager) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                target.removeContentFragment()
            }
            1 -> {
                target.removeContentFragment()
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
