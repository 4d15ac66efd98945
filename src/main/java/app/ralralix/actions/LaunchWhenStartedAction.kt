/*
 * Deferred block that calls fragment.withViewHolder with NoOpAction and a LifecycleAwareAction,
 * which reads this object's fragment, action and addIfHidden.
 */
package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

class LaunchWhenStartedAction<V : BaseContent>(
    val fragment: BaseFragment<V>,
    val action: (V, FragmentManager) -> Unit,
    val addIfHidden: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.withViewHolder(NoOpAction, LifecycleAwareAction(this))
    }
}
