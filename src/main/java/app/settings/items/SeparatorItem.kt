package app.settings.items

/**
 * Settings item for simple separation of content.
 */
class SeparatorItem(order: Int) : SettingItem(SettingItemType.SEPARATOR, order) {
}
