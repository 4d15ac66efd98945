/*
 * Hands the fragment's view holder to a LifecycleStartedFunction bound to this object. That
 * function reads the fragment, action and flag back from here, so these fields stay public.
 */
package app.ralralix.actions

import androidx.fragment.app.FragmentManager
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class DeferredFragmentAction<V : BaseContent> internal constructor(val fragment: BaseFragment<V>, val action: (V, FragmentManager) -> Unit, val flag: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.withViewHolder(EmptyAction, LifecycleStartedFunction(this))
    }
}
