/*
 * Describes one navigation step as a parcelable stack entry: a display mode plus the catalog,
 * company, category and other data it shows, from which the constructor derives an ItemType. The
 * companion's factories choose the display mode. createForCategory decides from a category's
 * parametric entry point, a configured form category id and the open mode. createTopLevel decides
 * from resource flags and the catalog data, caching resource values in process-wide fields.
 * Equality and hashing cover only category, display mode, catalog, company and configuration pair,
 * and parceling writes fields in the order CREATOR reads them back.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import app.navigation.FragmentStack
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.CompanyTable
import app.cache.database.DatabaseCache
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import io.reactivex.rxjava3.core.Single
import app.datalayer.cached.VersionCache as VersionData
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import app.common.CommonUtils.combineHash
import app.common.CommonUtils.equalsNullSafe

/**
 * Building an instance reads the version data layer, so DataLayerManager.instance must be set and
 * its VERSION layer must be a VersionCache, or the constructor throws; this holds for recreation
 * from a parcel too.
 */
class CatalogItem(
	val displayMode: DisplayMode,
	val catalog: Catalog? = null,
	val company: Company? = null,
	val category: Category? = null,
	val collection: FCollection? = null,
	var configurationPair: ConfigurationPair? = null,
	val text: String? = null,
	val parametricConfiguration: ParametricConfiguration? = null,
	val action: CatalogItemAction? = null
) : FragmentStack.StackItem, Parcelable {

	/**
	 * Not parceled and not part of equality, so it is null again after recreation from a parcel.
	 */
	var displayPosition: Int? = null

	/**
	 * Fixed at construction and never parceled: CREATOR rebuilds it through init, so a changed
	 * version flag can give a recreated item a different type.
	 */
	val itemType: ItemType

	init {
		val versionDataLayer = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION)
		val categoriesEnabled = (versionDataLayer as VersionData).isMainCategoriesDisplayed
		this.itemType = when (displayMode) {
			DisplayMode.ALL_CHILDREN, DisplayMode.BOOKMARKS, DisplayMode.SEARCH_RESULTS -> ItemType.FURNITURES
			DisplayMode.CATALOGS, DisplayMode.CATALOGS_FOR_SEARCH -> ItemType.CATALOGS
			DisplayMode.COLLECTION, DisplayMode.COLLECTION_FOR_REPLACEMENT -> ItemType.FURNITURES
			DisplayMode.CONTACT_FORM, DisplayMode.PARAMETRIC_DIMENSIONS, DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
			DisplayMode.PARAMETRIC_ITEM_COUNT, DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> ItemType.OTHER
			// Example: no category, or one whose id is -1, gives MAIN_CATEGORIES when main
			// categories are displayed and CATEGORIES otherwise; a category without child items
			// gives CATEGORIES, one with child items FURNITURES.
			DisplayMode.DIRECT_CHILDREN -> {
				val id = this.category?.id() ?: -1L
				when {
					id == -1L -> {
						if (categoriesEnabled) ItemType.MAIN_CATEGORIES else ItemType.CATEGORIES
					}
					!this.category!!.hasChildItems() -> ItemType.CATEGORIES
					else -> ItemType.FURNITURES
				}
			}
			DisplayMode.DATASHEET -> ItemType.CONFIGURATION
			// Any category with a non-null id yields CATEGORIES whatever the flag; only a missing
			// category lets the flag choose.
			DisplayMode.SPRINGBOARD -> {
				if (this.category?.id() != null) ItemType.CATEGORIES
				else if (categoriesEnabled) ItemType.MAIN_CATEGORIES else ItemType.CATEGORIES
			}
		}
	}

	fun getConfiguration(): Configuration? = configurationPair?.configuration

	/**
	 * Ignores collection, text, parametricConfiguration, action and displayPosition, so items
	 * differing only in those are equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (other !is CatalogItem) {
			return false
		}
		if (!equalsNullSafe(category, other.category)) {
			return false
		}
		if (!equalsNullSafe(displayMode, other.displayMode)) {
			return false
		}
		if (!equalsNullSafe(catalog, other.catalog)) {
			return false
		}
		if (!equalsNullSafe(company, other.company)) {
			return false
		}
		return equalsNullSafe(configurationPair, other.configurationPair)
	}

	/**
	 * Mixes the same five fields that equals compares, so equal items get equal hashes.
	 */
	override fun hashCode(): Int {
		var result = 0
		result = combineHash(result, category)
		result = combineHash(result, configurationPair)
		result = combineHash(result, displayMode)
		result = combineHash(result, catalog)
		result = combineHash(result, company)
		return result
	}

	/**
	 * Only CATALOGS-type items, from the CATALOGS and CATALOGS_FOR_SEARCH modes, are transient.
	 */
	override val isTransient: Boolean get() = itemType == ItemType.CATALOGS

	override fun describeContents(): Int = 0

	/**
	 * The write order, and the 0/1 flags before configurationPair and action, must match
	 * createFromParcel's reads exactly; displayPosition is not written.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(this.displayMode.name)
		parcel.writeSerializable(this.catalog)
		parcel.writeSerializable(this.company)
		parcel.writeSerializable(this.category)
		parcel.writeSerializable(this.collection)

		// Copied to a local so the smart cast holds for the mutable property.
		val configurationPair = this.configurationPair
		if (configurationPair != null) {
			parcel.writeInt(1)
			// ConfigurationPair writes only its id, so the configuration it holds is null after
			// recreation.
			configurationPair.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(this.text)
		parcel.writeSerializable(this.parametricConfiguration)
		if (this.action != null) {
			parcel.writeInt(1)
			// Written by name and read back with valueOf, so a renamed constant cannot be read
			// from a parcel made under the old name.
			parcel.writeString(this.action.name)
		} else {
			parcel.writeInt(0)
		}
	}

	/**
	 * isParametricDisplay is true only for the four PARAMETRIC_* modes.
	 */
	enum class DisplayMode(val isParametricDisplay: Boolean = false) {
		ALL_CHILDREN,
		BOOKMARKS,
		CATALOGS,
		CATALOGS_FOR_SEARCH,
		COLLECTION,
		COLLECTION_FOR_REPLACEMENT,
		CONTACT_FORM,
		DIRECT_CHILDREN,
		DATASHEET,
		PARAMETRIC_DIMENSIONS(true),
		PARAMETRIC_DIMENSIONS_OPTISSIME(true),
		PARAMETRIC_ITEM_COUNT(true),
		PARAMETRIC_ITEM_COUNT_OPTISSIME(true),
		SEARCH_RESULTS,
		SPRINGBOARD
	}

	enum class ItemType {
		CATALOGS, CATEGORIES, CONFIGURATION, FURNITURES, MAIN_CATEGORIES, OTHER
	}

	enum class OpenMode {
		CLASSIC, HOME_MENU, HOME_SHORTCUT, EXTERNAL
	}

	enum class CatalogItemAction {
		ADD_TO_CART, DISPLAY_CATEGORY, VISUALIZE
	}

	/**
	 * Pairs a configuration id with a configuration set separately; only the id goes through
	 * parceling.
	 */
	class ConfigurationPair(var id: Long) : Parcelable {

		var configuration: Configuration? = null

		override fun describeContents() = 0

		override fun writeToParcel(parcel: Parcel, flags: Int) {
			parcel.writeLong(id)
		}

		companion object CREATOR : Parcelable.Creator<ConfigurationPair> {
			override fun createFromParcel(parcel: Parcel) =
				ConfigurationPair(parcel.readLong())

			override fun newArray(size: Int) = Array<ConfigurationPair?>(size) { null }
		}
	}

	companion object {

		/**
		 * Set once the form category id has been read, so a value that failed to parse, cached as
		 * null, is not read again.
		 */
		private var categoryIdLoaded: Boolean = false
		private var formCategoryId: Long? = null

		/**
		 * Null until the matching boolean resource is first read; afterwards the cached value
		 * serves every context.
		 */
		private var topLevelSpringboard: Boolean? = null
		private var homeShortcutSpringboard: Boolean? = null

		@JvmField val CREATOR: Parcelable.Creator<CatalogItem> = object : Parcelable.Creator<CatalogItem> {
			// Reads in the exact order writeToParcel writes; the constructor then recomputes
			// itemType from current data.
			override fun createFromParcel(parcel: Parcel) = run {
				CatalogItem(
					displayMode = DisplayMode.valueOf(parcel.readString()!!),
					catalog = parcel.readSerializable() as Catalog?,
					company = parcel.readSerializable() as Company?,
					category = parcel.readSerializable() as Category?,
					collection = parcel.readSerializable() as FCollection?,
					configurationPair = if (parcel.readInt() != 0) {
						ConfigurationPair.CREATOR.createFromParcel(parcel)
					} else null,
					text = parcel.readString(),
					parametricConfiguration = parcel.readSerializable() as ParametricConfiguration?,
					action = (if (parcel.readInt() != 0) CatalogItemAction.valueOf(parcel.readString()!!) else null)
				)
			}

			override fun newArray(size: Int): Array<CatalogItem?> = arrayOfNulls(size)
		}

		/**
		 * Loads the category of the given id, then builds its item as [createForCategory] does;
		 * fails when no category has that id.
		 */
		fun fromCategory(context: Context, categoryId: Long, openMode: OpenMode): Single<CatalogItem> =
			Single.fromCallable {
				// Runs only on subscription; the thrown exception reaches subscribers through
				// onError.
				val categories = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
				categories.getCategoryById(categoryId)
					?: throw IllegalArgumentException("No category with id $categoryId")
			}.map { category -> createForCategory(context, null, category, openMode) }

		/** As [fromCategory] with an id, for the category of the given reference. */
		fun fromCategory(context: Context, categoryReference: String, openMode: OpenMode): Single<CatalogItem> =
			Single.fromCallable {
				val categories = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES) as CategoryData
				categories.getCategoryByReference(categoryReference)
					?: throw IllegalArgumentException("No category with reference $categoryReference")
			}.map { category -> createForCategory(context, null, category, openMode) }

		/**
		 * Returns a PARAMETRIC_* item for categories needing parametric data, a CONTACT_FORM item
		 * for the configured form category, and otherwise a DIRECT_CHILDREN or SPRINGBOARD item
		 * chosen by openMode; it throws when the catalog, the company or a parametric mode cannot
		 * be found.
		 */
		fun createForCategory(
			context: Context,
			currentItem: CatalogItem?,
			category: Category,
			openMode: OpenMode
		): CatalogItem {

			// Catalog and company are reused from currentItem only when both are present;
			// otherwise both come from the category, even if one was set.
			var catalog = currentItem?.catalog
			var company = currentItem?.company
			if (catalog == null || company == null) {
				catalog = category.catalog()
					?: throw IllegalArgumentException("Cannot find catalog for the given category")
				company = (
					AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
				).findByCatalog(catalog)
			}
			if (company == null) {
				throw IllegalArgumentException("Cannot find company for the given category")
			}

			var item: CatalogItem? = null

			if (category.parametricEntryPoint().needsParametricData()) {
				// the entry point selects the parametric display
				val displayType = run {
					// OPTIMUM_V1 gives dimensions, OPTIMUM_OPTISSIME the optissime variant; any
					// other value, including null, throws below.
					when (category.parametricEntryPoint()) {
						ParametricEntryPoint.OPTIMUM_V1 -> DisplayMode.PARAMETRIC_DIMENSIONS
						ParametricEntryPoint.OPTIMUM_OPTISSIME -> DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME
						else -> null
					}
				}
				if (displayType == null) {
					throw IllegalArgumentException("Cannot choose parametric display mode for " + category.parametricEntryPoint())
				}
				// Only parametric items carry parametricConfiguration, taken from the category's
				// catalog.
				item = CatalogItem(
					displayMode = displayType,
					catalog = category.catalog(),
					company = company,
					category = category,
					parametricConfiguration = category.catalog().parametricConfiguration(),
					action = CatalogItemAction.DISPLAY_CATEGORY
				)
			} else {
				// Example: a flavor string 42 gives 42L; a non-numeric string gives null, so no
				// category opens the contact form.
				val formCategoryId = run {
					if (categoryIdLoaded) {
						CatalogItem.formCategoryId
					} else {
						val formCategoryIdStr = context.getFlavorString(R.string.category_id_for_form_start)
						CatalogItem.formCategoryId = formCategoryIdStr.toLongOrNull(10)
						categoryIdLoaded = true
						CatalogItem.formCategoryId
					}
				}

				// A category that is not the form category falls through to the open-mode choice
				// below.
				if (formCategoryId != null && formCategoryId == category.id()) {
					item = CatalogItem(
						displayMode = DisplayMode.CONTACT_FORM,
						catalog = category.catalog(),
						company = company,
						category = category
					)
				}
			}

			if (item != null) {
				return item
			}

			// Only HOME_SHORTCUT can yield SPRINGBOARD, when use_springboard_for_home_shortcuts is
			// true; every other open mode opens direct children.
			val displayType = run {
				when (openMode) {
					OpenMode.CLASSIC -> DisplayMode.DIRECT_CHILDREN
					OpenMode.HOME_SHORTCUT -> {
						var useSpringboard = homeShortcutSpringboard
						if (useSpringboard == null) {
							useSpringboard = context.resources.getBoolean(R.bool.use_springboard_for_home_shortcuts)
							homeShortcutSpringboard = useSpringboard
						}
						if (useSpringboard) DisplayMode.SPRINGBOARD else DisplayMode.DIRECT_CHILDREN
					}
					OpenMode.HOME_MENU -> DisplayMode.DIRECT_CHILDREN
					OpenMode.EXTERNAL -> DisplayMode.DIRECT_CHILDREN
				}
			}
			return CatalogItem(
				displayMode = displayType,
				catalog = catalog,
				company = company,
				category = category
			)
		}

		/**
		 * Reads use_springboard_for_top_level once and returns the cached value afterwards.
		 */
		fun isSpringboardForTopLevel(context: Context): Boolean {
			var useSpringboard = topLevelSpringboard
			if (useSpringboard == null) {
				useSpringboard = context.resources.getBoolean(R.bool.use_springboard_for_top_level)
				topLevelSpringboard = useSpringboard
			}
			return useSpringboard
		}

		/**
		 * Example paths: with the springboard flag on and a unique catalog, the result is
		 * SPRINGBOARD. Otherwise, if main categories are displayed, it is DIRECT_CHILDREN with no
		 * category (itemType MAIN_CATEGORIES), and it throws without a unique catalog. Otherwise a
		 * unique catalog gives DIRECT_CHILDREN of type CATEGORIES, and with none the result is a
		 * transient CATALOGS item.
		 */
		fun createTopLevel(context: Context): CatalogItem {
			val dataLayerManager = DataLayerManager.instance

			val versionDataLayer = dataLayerManager!!.getDataLayer(DataLayerManager.DataLayerType.VERSION)
			val categoriesEnabled = (versionDataLayer as VersionData).isMainCategoriesDisplayed

			val uniqueCatalog = dataLayerManager.getCatalogs().findCatalog(true)
			val topLevelItem = if (isSpringboardForTopLevel(context) && uniqueCatalog != null) {
				// With main categories the springboard gets no category; without them it starts at
				// the catalog's primary binding category, if any. In both cases the company is
				// passed as found, null included.
				if (categoriesEnabled) {
					val catalog = uniqueCatalog
					val companies = AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
					val company = companies.findByCatalog(uniqueCatalog)
					CatalogItem(DisplayMode.SPRINGBOARD, catalog, company)
				} else {
					val category = if (uniqueCatalog.hasPrimaryBinding()) {
						val categoriesDataLayer =
							dataLayerManager.getDataLayer(DataLayerManager.DataLayerType.CATEGORIES)
						(categoriesDataLayer as CategoryData).getCategoryById(uniqueCatalog.primaryBinding())
					} else {
						null
					}
					val company = (
						AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
					).findByCatalog(uniqueCatalog)
					CatalogItem(DisplayMode.SPRINGBOARD, uniqueCatalog, company, category)
				}
			} else if (categoriesEnabled) {
				val catalog = uniqueCatalog
					?: throw IllegalArgumentException("Cannot display main categories without a unique catalog")
				val company = (
					AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
				).findByCatalog(catalog)
				CatalogItem(DisplayMode.DIRECT_CHILDREN, uniqueCatalog, company)
			} else if (uniqueCatalog != null) {
				val company = (
					AppDatabaseHolder.instance!!.preferences[DatabaseCache.CacheType.COMPANIES] as CompanyTable
				).findByCatalog(uniqueCatalog)
				CatalogItem(DisplayMode.DIRECT_CHILDREN, uniqueCatalog, company)
			} else {
				// No unique catalog: a catalog list, which isTransient marks as transient.
				CatalogItem(DisplayMode.CATALOGS)
			}
			return topLevelItem
		}
	}
}
