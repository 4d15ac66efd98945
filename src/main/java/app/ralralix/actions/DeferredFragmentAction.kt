package app.ralralix.actions

import app.base.content.ContentHost
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class DeferredFragmentAction internal constructor(val fragment: BaseFragment, val action: (ContentHost, Any) -> Unit, val flag: Boolean) : () -> Unit {
    override fun invoke() {
        // Without a view holder nothing runs; otherwise the lifecycle check decides between
        // running now and queueing.
        fragment.withViewHolder(EmptyAction, LifecycleStartedFunction(this))
    }
}
