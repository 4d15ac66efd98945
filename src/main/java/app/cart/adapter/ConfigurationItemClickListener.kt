/*
 * Tapping a configuration view item passes it to the API client's config point controller through
 * applyConfigurationView.
 */
package app.cart.adapter

import android.view.View
import app.controller2.AppController
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

class ConfigurationItemClickListener(private val item: ConfigurationViewItem): View.OnClickListener {
    override fun onClick(v: View?) {
        val apiClient = AppController.getApiClient()
        apiClient.configPointController().applyConfigurationView(item)
    }
}
