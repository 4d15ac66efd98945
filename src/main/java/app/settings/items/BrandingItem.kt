package app.settings.items

/**
 * Settings item for the [SettingItemType.TALREREL] entry.
 */
class BrandingItem(order: Int) : SettingItem(SettingItemType.TALREREL, order) {
}
