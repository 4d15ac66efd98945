package app.ralralix.actions

import app.base.content.ContentHost
import com.talrerel.osmose.android.activities.fragments.BaseFragment

internal class DeferredAddAction(private val fragment: BaseFragment, private val flag: Boolean, private val action: (ContentHost, Any) -> Unit) : () -> Unit {
    override fun invoke() {
        // When flag is set the action is never queued for start.
        if (!flag) {
            fragment.startBlocks.add(action)
        }
    }
}
