/*
 * Deferred block that puts a fragment action on the fragment's pendingBlocks list, where it waits
 * for whatever later drains that list.
 */
package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

class AddPendingActionIfHidden<V : BaseContent>(
    private val fragment: BaseFragment<V>,
    private val hidden: Boolean,
    private val action: (V, FragmentManager) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The action is queued only when hidden is false; with hidden true, invoking this does
        // nothing.
        if (hidden.not()) {
            fragment.pendingBlocks.add(action)
        }
    }
}
