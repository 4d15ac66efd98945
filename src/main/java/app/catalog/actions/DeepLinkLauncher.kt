/*
 * Launches a DeepLinkTimeoutTask as a coroutine in the given scope and returns its Job. Cancelling
 * that Job or the scope ends the pending timeout wait.
 */
package app.catalog.actions

import com.talrerel.osmose.android.util.AppOpeningManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeepLinkLauncher(val deepLinkManager: AppOpeningManager.DeepLinkCallback) :
    (CoroutineScope) -> Job {
    override fun invoke(coroutineScope: CoroutineScope): Job = coroutineScope.launch {
        DeepLinkTimeoutTask(this@DeepLinkLauncher)()
    }
}
