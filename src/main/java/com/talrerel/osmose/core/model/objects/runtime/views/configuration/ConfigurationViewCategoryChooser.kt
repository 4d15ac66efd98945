/*
 * Models the banner item that lets the user switch a shade between two categories, remembering
 * which one is selected. Ordering is delegated to ConfigurationViewItem.comparePartsAndCategories.
 * Equality and hashing look only at the two offered categories, while the displayed name and photo
 * come from the selected category.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.common.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

class ConfigurationViewCategoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    internal val shade: Shade,
    private val firstCategory: ShadeCategory,
    private val secondCategory: ShadeCategory,
    private val selectedCategory: ShadeCategory
) : ConfigurationViewItem(ConfigurationViewType.SHADE_CATEGORY_CHOOSER, usage, configuration) {

    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return ConfigurationViewItem.comparePartsAndCategories(usage, this, other)
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The shade and the selected category are ignored, so two choosers over the same pair of
        // categories are equal even when different ones are selected. The cast requires other to
        // be of this type.
        val otherCast = other as ConfigurationViewCategoryChooser
        return CommonUtils.equalsNullSafe(firstCategory, otherCast.firstCategory) &&
            CommonUtils.equalsNullSafe(secondCategory, otherCast.secondCategory)
    }

    override fun hashCodeInternal(): Int {
        // Combines the same two fields as equalsInternal, first then second, from seed 0, so equal
        // items hash alike.
        var result = 0
        result = CommonUtils.combineHash(result, firstCategory)
        result = CommonUtils.combineHash(result, secondCategory)
        return result
    }

    fun title(): String {
        return ModelConfiguration.bannerChooserTitle
    }

    fun firstCategory(): ShadeCategory {
        return firstCategory
    }

    fun secondCategory(): ShadeCategory {
        return secondCategory
    }

    fun selectedCategory(): ShadeCategory {
        return selectedCategory
    }

    fun name(): String {
        return selectedCategory.name()
    }

    fun photo(): Photo? {
        return selectedCategory.photo()
    }

    fun hasPhoto(): Boolean {
        return photo() != null
    }
}
