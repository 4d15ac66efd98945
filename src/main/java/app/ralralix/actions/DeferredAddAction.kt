/*
 * Queues an action in the fragment's start blocks only when the flag is false. When the flag is
 * true, invoking this does nothing at all.
 */
package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class DeferredAddAction<V : BaseContent>(private val fragment: BaseFragment<V>, private val flag: Boolean, private val action: (V, FragmentManager) -> Unit) : () -> Unit {
    override fun invoke() {
        if (!flag) {
            fragment.startBlocks.add(action)
        }
    }
}
