package app.chooser.search.content

import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import app.adapter.ItemsUpdateRunnable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives loaded configurable targets and hands them to the targets adapter.
 */
class TargetsConsumer(val owner: ConfiguratorSupplier) : Consumer<List<ConfigurableTarget<*>>> {
    override fun accept(targets: List<ConfigurableTarget<*>>) {
        val adapter = owner.targets.adapter
        // Targets are dropped when no adapter is attached yet.
        if (adapter != null) {
            // wrap each target into an adapter item and hand the list over on the adapter's thread
            val items = targets.map { target -> adapter.ConfigurableTargetItem(target) }.toMutableList()
            // The list is posted through the adapter's handler rather than applied on the
            // delivering thread.
            adapter.handler.post(ItemsUpdateRunnable(adapter, items))
        }
    }
}
