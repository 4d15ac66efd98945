/*
 * A section title entry in the settings list. Two titles are equal when the SettingItem base check
 * passes and their labels match, and hashCode combines the base hash with the label.
 */
package app.settings.items

class TitleItem(
        order: Int,
        val label: String
) : SettingItem(SettingItemType.TITLE, order) {

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false

        if (other !is TitleItem) return false

        if (this.label != other.label) return false

        return true
    }

    override fun hashCode(): Int = super.hashCode() * 31 + label.hashCode()

}
