/*
 * A settings entry that shows a label with a fixed text value. Two entries are equal when the
 * SettingItem base check passes and both label and value match. hashCode mixes those same fields
 * with a factor of 31.
 */
package app.settings.items

class TextValueItem(
        order: Int,
        val label: String,
        val value: String
) : SettingItem(SettingItemType.TEXT_VALUE, order) {

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false

        if (other !is TextValueItem) return false

        if (this.label != other.label) return false
        if (this.value != other.value) return false

        return true
    }

    override fun hashCode(): Int = (super.hashCode() * 31 + label.hashCode()) * 31 + value.hashCode()

}
