/*
 * Aliases only: each name is the same type as its target, so nothing is converted, and the four
 * internal aliases are visible only inside this module.
 */
package app.datalayer.cached

/*
 * The names under which callers reach the data layers that DataLayerManager.DataLayerType builds
 * (VERSION builds a VersionCache, USER_INFOS a UserInfoHolder, and so on).
 */

typealias VersionData = VersionCache

typealias UserInfosData = UserInfoHolder

typealias LangData = AccessoryLinkLoader

typealias ShadeCategoryData = ShadeCategoryCache

typealias PredefinedProjectData = DataLoader

internal typealias TargetOverrideData = TargetOverrideLoader

internal typealias FurnitureVideoLinksData = VideoLoader

internal typealias FurnitureVariantLinksData = FurnitureVariantLoader

internal typealias DynamicFieldLinkData = FurnitureDynamicFieldData
