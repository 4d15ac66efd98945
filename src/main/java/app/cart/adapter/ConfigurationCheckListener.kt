/*
 * Keeps a ConfigurationItem's checked flag in step with its checkbox and reports each change to
 * every toggle listener of the item's adapter.
 */
package app.cart.adapter

import android.widget.CompoundButton
import com.talrerel.osmose.core.model.objects.runtime.Configuration

internal class ConfigurationCheckListener(
  private val item: ConfigurationAdapter.ConfigurationItem
) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    // Storing the state on the item first lets the next bind restore it on a recycled holder.
    item.checked = isChecked
    item.configurationAdapter
        .configurationListeners
        .forEach { configurationListener ->
          configurationListener.onConfigurationToggled(
            item.content() as Configuration,
            isChecked
          )
        }
  }
}
