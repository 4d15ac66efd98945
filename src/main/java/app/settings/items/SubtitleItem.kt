/*
 * Settings row showing only a label. It is compared and hashed by that label on top of the base
 * type-and-order check.
 */
package app.settings.items

/**
 * Settings item representing a small title inside a view.
 */
class SubtitleItem(order: Int, val label: String) : SettingItem(SettingItemType.SUBTITLE, order) {

    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is SubtitleItem) {
            return false
        }
        result = result and (label == other.label)
        return result
    }

    /**
     * Hashes the label with the 31 multiplier over the base hash, matching the one field that
     * equals adds.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }
}
