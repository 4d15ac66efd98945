package app.view

import app.configurator.SceneController
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * @brief Actions on accessories from the UI.
 */
interface AccessoryActions {
    /**
     * Add an accessory to the current configuration.
     * @param accessory The accessory to be added.
     */
    fun addAccessory(accessory: Accessory)

    /**
     * View accessory's details from a loading step in configuration.
     * @param step Loading step to get details from.
     */
    fun showAccessoryDetails(step: SceneController.LoadingStep)

    /**
     * Remove an accessory from the current configuration.
     * @param accessory The accessory to be removed.
     */
    fun removeAccessory(accessory: Accessory)

    /**
     * Replace an accessory by the given accessory ID with the accessory given.
     * @param accessoryId Id of accessory to be replaced.
     * @param accessory The accessory to be added.
     */
    fun replaceAccessory(accessoryId: Long, accessory: Accessory)

    /**
     * Clear all accessories on the configuration shown.
     */
    fun clearAccessories()
}
