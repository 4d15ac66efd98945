package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Queues action in pendingBlocks only when hidden is false; when hidden, nothing runs or queues.
 */
class AddPendingActionIfHidden(
    private val fragment: BaseFragment,
    private val hidden: Boolean,
    private val action: (BaseContent, FragmentManager) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (hidden.not()) {
            fragment.pendingBlocks.add(action)
        }
    }
}
