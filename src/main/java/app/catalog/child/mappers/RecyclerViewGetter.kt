/*
 * Function that ignores the content it is given and always returns the RecyclerView supplied when
 * it was built.
 */
package app.catalog.child.mappers

import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class RecyclerViewGetter(
    fragment: BaseFragment<*>,
    private val recyclerView: RecyclerView,
) : (BaseContent) -> RecyclerView {
    override fun invoke(content: BaseContent): RecyclerView {
        return recyclerView
    }
}
