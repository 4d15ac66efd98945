/*
 * Exposes the product chooser banner entry of a configuration view: the recap name and schematic
 * photo come from the wrapped configuration, and the title comes from global model settings. Every
 * instance reports itself equal, with a zero hash and zero ordering internally, so two items of
 * this kind are never told apart by their own fields.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode

class ConfigurationViewProductChooser(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(
    ConfigurationViewType.PRODUCT_CHOOSER,
    usage,
    configuration
) {
    override fun compareToInternal(other: ConfigurationViewItem): Int = 0
    override fun equalsInternal(other: ConfigurationViewItem): Boolean = true
    override fun hashCodeInternal(): Int = 0

    fun hasPhoto(): Boolean = this.photo() != null
    /**
     * Only RECAP usage is supported; any other usage throws IllegalArgumentException rather than
     * returning a fallback name.
     */
    fun name(usage: Usage): String {
        return when (usage) {
            Usage.RECAP -> this.configuration.name()
            else -> throw IllegalArgumentException("Unsupported usage : $usage")
        }
    }

    fun photo(): String? {
        return this.configuration.schematicPhoto()
    }

    fun title(): String {
        return ModelConfiguration.bannerProductChooserTitle
    }
}
