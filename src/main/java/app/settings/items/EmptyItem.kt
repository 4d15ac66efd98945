package app.settings.items

/**
 * Settings item for empty space before next item.
 */
class EmptyItem (order: Int) : SettingItem(SettingItemType.EMPTY, order) {
}
