package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Defers action until the fragment's view holder exists, then applies the STARTED check in
 * LifecycleAwareAction.
 */
class LaunchWhenStartedAction(
    val fragment: BaseFragment,
    val action: (BaseContent, FragmentManager) -> Unit,
    val addIfHidden: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.withViewHolder(NoOpAction, LifecycleAwareAction(this))
    }
}
