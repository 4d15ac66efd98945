/*
 * Relays download progress to the scene step of a parts load, reading the owning PartsLoader's
 * context and request on each update and calling onStepChanged only when the counts differ.
 */
package app.configuration.loading.unloading

import app.common.CommonUtils
import app.configurator2.Downloader

internal class ConfigurationChangeListener(
        private val owner: PartsLoader<*, *>
) : Downloader.ProgressTracker.Listener {
    override fun onUpdate(complete: Long, inProgress: Long) {

        owner.run {
            val sceneController = context.sceneController
            val born = request.originalConfig

            // Nothing happens without a chooser item, or without a step under the key that folds
            // 0L, then the original config's instance id, then the item.
            request.chooserItem?.let { selected ->
                sceneController.stepsByKey[CommonUtils.combineHashLong(CommonUtils.combineHashLong(0L, born.instanceId()), selected)]?.let {
                    val changed = it.sequenceA != complete || it.sequenceB != inProgress
                    it.sequenceA = complete
                    it.sequenceB = inProgress
                    if (changed) {
                        sceneController.listener.onStepChanged(it)
                    }
                }
            }
        }
    }
}
