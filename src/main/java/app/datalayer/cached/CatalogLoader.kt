/*
 * Turns catalog rows from category storage into Catalog objects and caches them by id in an
 * LruCache created with capacity 50. readCatalog reads every row: fetchCatalog,
 * catalogForCategory, loadCatalogs and findCatalog each open a query and pass its rows through it.
 * fetchCatalog fills the cache through getOrLoad, and the other three call put. findCatalog also
 * remembers one catalog id per searchOnly mode. clearCache resets the cache and that remembered
 * state together.
 */
package app.datalayer.cached

import app.catalog.view.action.CategoryActions
import app.common.Pair2
import app.common.ScalePolicy
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.targets.errors.MappingException
import app.util.LruCache
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ProductSheetField

class CatalogLoader(manager: DataLayerManager) : AbstractDataLayer(manager) {
    /**
     * Builds a Catalog from one row whose columns come in a fixed order, with the id in column 0.
     * On a cache hit it returns the cached instance and reads no other column. On a miss it writes
     * every field into data before creating the Catalog from it. It never puts the result into the
     * cache; its callers do.
     */
    fun readCatalog(row: DbRow, data: Catalog.CatalogTempData): Catalog {
        val id = row.getLong(0)
        data.id = id
        var catalog = catalogCache.get2(id)
        if (catalog == null) {
            data.name = row.getString(1)
            data.shortName = row.getString(2)
            data.description = row.getString(3)
            data.furnitureDescriptionTabs = ArrayList()
            // Column 4 is a comma-separated list of tab codes and blank pieces are skipped. An
            // empty column gives an empty list, and "a,,b" passes two codes to fromValue.
            row.getString(4).split(",")
                .filter { it.isNotBlank() }
                .forEach { code ->
                    data.furnitureDescriptionTabs.add(FurnitureDescTabs.ServerTabs.fromValue(code))
                }
            // An empty column 5 falls back to USE_COMPANY_VALUE without calling Mode3d.fromValue.
            row.getString(5).apply {
                if (isEmpty()) data.visualizationMode = Mode3d.USE_COMPANY_VALUE
                else data.visualizationMode = Mode3d.fromValue(this)
            }
            data.companyId = row.getInt(6)
            data.catalogThumbnailPhotoStyle = ScalePolicy.fromValue(row.getString(7))
            data.categoryPhotoStyle = ScalePolicy.fromValue(row.getString(8))
            data.accessoriesPhotoStyle = ScalePolicy.fromValue(row.getString(9))
            data.shadesPhotoStyle = ScalePolicy.fromValue(row.getString(10))
            data.shadeCategoriesPhotoStyle = ScalePolicy.fromValue(row.getString(11))
            data.xDimensionName = row.getString(12)
            data.yDimensionName = row.getString(13)
            data.zDimensionName = row.getString(14)
            data.currency = row.getString(15)
            data.primaryCategoryId = row.getLong(16)
            data.secondaryCategoryId = row.getLong(17)
            data.displayDatasheet = row.getBoolean(18)
            data.displayExtendedCells = row.getBoolean(19)
            data.defaultPriceCoefficient = row.getBigDecimalOrZero(20)
            data.optionString1 = row.getStringOrNull(21)
            data.optionString2 = row.getStringOrNull(22)
            data.optionString3 = row.getStringOrNull(23)
            data.optionString4 = row.getStringOrNull(24)
            data.optionString5 = row.getStringOrNull(25)
            data.optionNumber1 = row.getStringOrNull(26)
            data.optionNumber2 = row.getStringOrNull(27)
            data.optionNumber3 = row.getStringOrNull(28)
            data.optionNumber4 = row.getStringOrNull(29)
            data.optionNumber5 = row.getStringOrNull(30)
            // Columns 31 to 41 hold the eleven parametric sizes and columns 42 to 54 the thirteen
            // sorting orders. Reordering the query's columns would shift all of them.
            data.parametricTempData.depthDefault = row.getBigDecimal(31)
            data.parametricTempData.depthMax = row.getBigDecimal(32)
            data.parametricTempData.depthMin = row.getBigDecimal(33)
            data.parametricTempData.heightDefault = row.getBigDecimal(34)
            data.parametricTempData.heightMax = row.getBigDecimal(35)
            data.parametricTempData.heightMin = row.getBigDecimal(36)
            data.parametricTempData.widtDefault = row.getBigDecimal(37)
            data.parametricTempData.widthMax = row.getBigDecimal(38)
            data.parametricTempData.widthMin = row.getBigDecimal(39)
            data.parametricTempData.doorMaximumSize = row.getBigDecimal(40)
            data.parametricTempData.doorMinimumSize = row.getBigDecimal(41)
            data.sortingTempData.apply {
                accessories = SortingOrder.fromValue(row.getString(42))
                assemblyLocations = SortingOrder.fromValue(row.getString(43))
                assemblyThemes = SortingOrder.fromValue(row.getString(44))
                serverCaptures = SortingOrder.fromValue(row.getString(45))
                categories = SortingOrder.fromValue(row.getString(46))
                dressingThemes = SortingOrder.fromValue(row.getString(47))
                furnitures = SortingOrder.fromValue(row.getString(48))
                furnitureVariants = SortingOrder.fromValue(row.getString(49))
                shades = SortingOrder.fromValue(row.getString(50))
                shadeCategories = SortingOrder.fromValue(row.getString(51))
                tags = SortingOrder.fromValue(row.getString(52))
                videos = SortingOrder.fromValue(row.getString(53))
                zones = SortingOrder.fromValue(row.getString(54))
            }
            data.searchTempData.apply {
                xSearchEnabled = row.getBoolean(55)
                xSearchName = row.getStringOrNull(56)
                ySearchEnabled = row.getBoolean(57)
                ySearchName = row.getStringOrNull(58)
                zSearchEnabled = row.getBoolean(59)
                zSearchName = row.getStringOrNull(60)
                nameSearchEnabled = row.getBoolean(61)
                nameSearchName = row.getStringOrNull(62)
                referenceSearchEnabled = row.getBoolean(63)
                referenceSearchName = row.getStringOrNull(64)
                collectionSearchEnabled = row.getBoolean(65)
                collectionSearchName = row.getStringOrNull(66)
                providerSearchEnabled = row.getBoolean(67)
                providerSearchName = row.getStringOrNull(68)
            }
            data.measurementSystem = MeasurementSystem.fromValue(row.getString(69))
            data.translationChoice = TranslationChoice(
                row.getStringOrNull(70),
                row.getStringOrNull(71),
            )
            data.cartUrl = row.getStringOrNull(72)
            // The cast throws if the PRODUCT_SHEET_FIELDS layer is not a ProductSheetFieldData.
            // The LinkedHashMap keeps the insertion order of loadFields, and the generic search
            // items follow that order.
            val productSheetFields = manager.getDataLayer(
                DataLayerManager.DataLayerType.PRODUCT_SHEET_FIELDS
            ) as ProductSheetFieldData
            val fields = LinkedHashMap<Long, ProductSheetField>()
            productSheetFields.loadFields(fields, data.id, emptySet())
            data.searchTempData.genericItems = fields.values.toList()
            // For each of columns 0 and 1, the first non-blank value across the category rows
            // overrides the currency or the cart URL, and the two are found independently. For
            // rows ("", "u1") and then ("EUR", "u2"), the currency becomes EUR and the cart URL
            // becomes u1. With no rows, or only blank values, columns 15 and 72 stay.
            database().loadCategory(data.id).use {
                var desiredCurrency: String? = null
                var desiredRedirection: String? = null
                while (it.moveToNext()) {
                    if (desiredCurrency == null) {
                        desiredCurrency = it.getStringOrNull(0)?.takeIf { it.isNotBlank() }
                    }
                    if (desiredRedirection == null) {
                        desiredRedirection = it.getStringOrNull(1)?.takeIf { it.isNotBlank() }
                    }
                }
                if (desiredCurrency != null) {
                    data.currency = desiredCurrency
                }
                if (desiredRedirection != null) {
                    data.cartUrl = desiredRedirection
                }
            }
            catalog = Catalog(data)
            DataLayerManager.instance!!.documents.attachDocument(catalog)
            // The first ttf document found for this catalog id becomes its symbols font, and an
            // empty result sets the font to null.
            manager.documents.queryDocuments(setOf("ttf"), setOf(catalog.id), "catalog").let {
                catalog.setSymbolsFont(if (it.isEmpty()) null else it[0])
            }
        }
        return catalog
    }

    /**
     * With no row, this throws MappingException, which CatalogByIdSource turns into an empty
     * stream.
     */
    fun fetchCatalog(id: Long): Catalog = catalogCache.getOrLoad(id) {
        database().loadCategories(id, null).use {
            if (it.moveToNext()) {
                readCatalog(it, Catalog.CatalogTempData())
            } else {
                throw MappingException("Cannot find catalog for id $id")
            }
        }
    }

    /**
     * Reads only the first row and caches it, and returns null when nothing matches. Unlike
     * fetchCatalog, it always queries storage, even when the catalog is already cached.
     */
    fun catalogForCategory(categoryId: Long): Catalog? = database().loadCategories(
        null, Pair2(CategoryActions.CategoryKind.CATEGORIES, categoryId)
    ).use {
        if (it.moveToNext()) {
            readCatalog(it, Catalog.CatalogTempData()).also { catalog ->
                catalogCache.put(catalog.id, catalog)
            }
        } else {
            null
        }
    }

    /**
     * Every catalog read is cached, including the ones that the searchOnly filter leaves out of
     * the returned list.
     */
    fun loadCatalogs(searchOnly: Boolean): List<Catalog> {
        val list = ArrayList<Catalog>()
        database().loadCategories(null, null).use {
            val temporary = Catalog.CatalogTempData()
            while (it.moveToNext()) {
                val catalog = readCatalog(it, temporary)
                catalogCache.put(catalog.id, catalog)
                if (!searchOnly || catalog.searchConfiguration().isSearchEnabled) {
                    list.add(catalog)
                }
            }
        }
        return list
    }

    /**
     * When the chain yields null, as it does for a null catalog, it reports instead whether any
     * catalog has search enabled, which reads and caches all catalogs.
     */
    fun isSearchEnabled(catalog: Catalog?): Boolean = catalog?.run {
        searchConfiguration()
    }?.run {
        isSearchEnabled
    } ?: loadCatalogs(true).isNotEmpty()

    /**
     * Returns the catalog remembered for this mode when its id is set. Otherwise it reads the
     * first row, caches it and remembers its id. When searchOnly is set and a second row exists,
     * it remembers nothing, so later searchOnly calls repeat the query.
     */
    fun findCatalog(searchOnly: Boolean): Catalog? {
        if (searchOnly) {
            firstCatalogId?.let {
                return fetchCatalog(it)
            }
        } else {
            otherCatalogId?.let {
                return fetchCatalog(it)
            }
        }
        // With searchOnly, the first catalog is only returned when it is the only one
        return database().loadCategories(null, null).use {
            if (it.moveToNext()) {
                val catalog = readCatalog(it, Catalog.CatalogTempData())
                catalogCache.put(catalog.id, catalog)
                if (searchOnly && it.moveToNext()) null else catalog
            } else {
                null
            }
        }?.also {
            if (searchOnly) firstCatalogId = it.id else otherCatalogId = it.id
        }
    }

    /**
     * Later lookups read storage again, because the cache and both remembered ids are cleared
     * together.
     */
    override fun clearCache() {
        catalogCache.clear()
        otherCatalogId = null
        firstCatalogId = null
        isLoaded = false
        lastQuery = null
    }

    /**
     * Set by findCatalog: firstCatalogId for searchOnly calls and otherCatalogId for all other
     * calls.
     */
    var firstCatalogId: Long? = null
    var otherCatalogId: Long? = null

    var isLoaded: Boolean = false

    var lastQuery: String? = null

    val catalogCache = LruCache<Long, Catalog>(50)

    fun database(): CategoryActions = manager.storage.catalogView().categoryActions()
}
