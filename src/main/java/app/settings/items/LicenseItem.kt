/*
 * Settings row pairing a label with an Int textRes. It is compared and hashed by both fields on
 * top of type and order.
 */
package app.settings.items

import app.common.CommonUtils

/**
 * Settings item for the licence.
 */
class LicenseItem (
    order: Int,
    val label: String,
    val textRes: Int
) : SettingItem(SettingItemType.LICENSE, order) {

    /**
     * Both label and textRes must match once the base type-and-order check passes.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is LicenseItem) {
            return false
        }
        result = result and CommonUtils.equalsNullSafe(this.label, other.label)
        result = result and CommonUtils.equalsNullSafe(this.textRes, other.textRes)
        return result
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = CommonUtils.combineHash(result, this.label)
        result = CommonUtils.combineHash(result, this.textRes)
        return result
    }
}
