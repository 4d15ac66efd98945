/*
 * Models the banner item that offers a choice of accessory for one configuration, optionally tied
 * to one targeted accessory. Ordering, equality and hashing all depend on targetedAccessory alone.
 * Name, photo and title are read from that accessory, falling back to the configuration's
 * collection or to a configured title.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.common.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo

class ConfigurationViewAccessoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    val targetedAccessory: Accessory?
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_CHOOSER, usage, configuration) {

    /**
     * The cast requires other to be a ConfigurationViewAccessoryChooser; any other item type
     * throws ClassCastException.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return CommonUtils.compareNullSafe(
            targetedAccessory,
            (other as ConfigurationViewAccessoryChooser).targetedAccessory
        )
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return CommonUtils.equalsNullSafe(
            targetedAccessory,
            (other as ConfigurationViewAccessoryChooser).targetedAccessory
        )
    }

    /**
     * Seeded with 0 and built from targetedAccessory only, the same field equalsInternal uses, so
     * equal items hash alike.
     */
    override fun hashCodeInternal(): Int {
        return CommonUtils.combineHash(0, targetedAccessory)
    }

    /**
     * Only RECAP is handled. It yields the accessory name, else the collection name, else an empty
     * string. Every other usage throws IllegalArgumentException.
     */
    fun name(usage: Usage): String {
        return when (usage) {
            Usage.RECAP -> targetedAccessory?.name()
                ?: (configuration.collection()?.name() ?: "")
            else -> throw IllegalArgumentException("Unsupported usage : $usage")
        }
    }

    fun photo(): Photo? {
        return targetedAccessory?.photo()
    }

    fun hasPhoto(): Boolean {
        return photo() != null
    }

    fun title(): String {
        // The return inside the inner let leaves title() itself. The parent is named for the
        // accessory instance found at the relationship location's parentId. A missing parent, or a
        // null name, falls through to the configured title.
        targetedAccessory?.parentTarget<BaseTarget>()?.let { parent ->
            parent.name(
                configuration,
                targetedAccessory.configuration().accessoryForInstanceId(
                    targetedAccessory.relationship().location().parentId
                )
            )?.let { namedParent ->
                return namedParent
            }
        }
        return ModelConfiguration.bannerAccessoryChooserTitle
    }
}
