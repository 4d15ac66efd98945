/*
 * Maps an integer type code to a new cache table bound to a DatabaseCache, with one constant
 * factory per code in the companion. Because the class is a (DatabaseCache) -> Table function,
 * callers can hold a factory and call it with a database later, so the table is built only at that
 * point. Each call of invoke constructs a fresh table and nothing is kept between calls. The
 * second constructor argument is either a DataLayerType or null, fixed per code in the when block.
 */
package app.cache.database

import app.accessories.AccessoryTable
import app.accessories.ShadeTable
import app.cache.tables2.AssemblyConfigurationTable
import app.cache.tables2.AssemblyLinkTable
import app.cache.tables2.AssemblyLocationLinkTable
import app.cache.tables2.AssemblyLocationsTable
import app.cache.tables2.AssemblyThemeLinksTable
import app.cache.tables2.AssemblyThemesTable
import app.cache.tables2.CaptureLinkTable
import app.cache.tables2.CatalogConfigurationsTable
import app.cache.tables2.CatalogLangLinksTable
import app.cache.tables2.CatalogTable
import app.cache.tables2.CategoryTable
import app.cache.tables2.CollectionTable
import app.cache.tables2.CompanyTable
import app.cache.tables2.DocumentCache
import app.cache.tables2.DressingConfigurationTable
import app.cache.tables2.DressingShadeLinkTable
import app.cache.tables2.DynamicFieldLinkCache
import app.cache.tables2.FurnitureTable
import app.cache.tables2.FurnitureVariantsLinkTable
import app.cache.tables2.FurnitureVariantsTable
import app.cache.tables2.FurnitureVideoLinkTable
import app.cache.tables2.HomePageCache
import app.cache.tables2.LangCache
import app.cache.tables2.OptionItemTable
import app.cache.tables2.OptionItemsTable
import app.cache.tables2.PhotoPointsTable
import app.cache.tables2.PointOfInformationTable
import app.cache.tables2.PredefinedProjectsTable
import app.cache.tables2.PriceConfigurationLinksTable
import app.cache.tables2.PriceConfigurationTable
import app.cache.tables2.ProductSheetFieldTable
import app.cache.tables2.ServerCapturesTable
import app.cache.tables2.ShadeCategoryLinkTable
import app.cache.tables2.ShadeCategoryTable
import app.cache.tables2.StructureTable
import app.cache.tables2.TagLinksTable
import app.cache.tables2.TagTable
import app.cache.tables2.ThemeLinkCache
import app.cache.tables2.ThemesTable
import app.cache.tables2.TrendCache
import app.cache.tables2.UserInfosTable
import app.cache.tables2.VersionTable
import app.cache.tables2.VideoTable
import app.cache.tables2.ZoneLinkCache
import app.cache.tables2.ZoneTable
import app.core.base.data.database.cache.links.accessory.AccessoryLocationTable
import app.core.base.data.database.cache.links.accessory.AccessoryZoneTable
import app.core.base.data.database.cache.versions.PhotoVersionTable
import app.core.base.data.database.cache.versions.VideoVersionTable
import app.data.cached.DataLayerManager.DataLayerType

// Builds the cache table selected by [type] for the given database.
class TableFactory(val type: Int) : (DatabaseCache) -> Table {
    /**
     * Picks the branch matching type and returns the table it constructs; codes 0 through 50 each
     * have exactly one branch, and any other code reaches the else branch and throws instead of
     * returning.
     */
    override fun invoke(database: DatabaseCache): Table {
        // Codes are positional: each companion constant must carry the same number as its branch
        // here, so renumbering a branch without its constant changes which table that constant
        // builds. For example, version is TableFactory(39), which lands on the 39 branch and
        // yields a VersionTable.
        when (type) {
            // A null second argument means the table is built without a DataLayerType; catalog
            // language links, capture links, companies and several other link or configuration
            // tables take that path.
            0 -> return CatalogLangLinksTable(database, null)
            1 -> return CategoryTable(database, DataLayerType.CATEGORIES)
            2 -> return CaptureLinkTable(database, null)
            3 -> return CollectionTable(database, DataLayerType.COLLECTIONS)
            4 -> return CompanyTable(database, null)
            // Whatever the class name, every branch must return a Table subtype, since invoke is
            // declared to return Table.
            5 -> return DocumentCache(database, DataLayerType.DOCUMENTS)
            6 -> return DressingConfigurationTable(database, null)
            7 -> return DressingShadeLinkTable(database, null)
            8 -> return DynamicFieldLinkCache(database, DataLayerType.DYNAMIC_FIELD_LINKS)
            9 -> return FurnitureTable(database, DataLayerType.FURNITURES)
            10 -> return AccessoryTable(database, DataLayerType.ACCESSORIES)
            11 -> return FurnitureVariantsTable(database, null)
            12 -> return FurnitureVariantsLinkTable(database, DataLayerType.FURNITURE_VARIANT_LINKS)
            13 -> return FurnitureVideoLinkTable(database, DataLayerType.FURNITURE_VIDEO_LINKS)
            14 -> return HomePageCache(database, null)
            15 -> return LangCache(database, DataLayerType.LANGS)
            16 -> return AccessoryLocationTable(database, DataLayerType.TARGET_OVERRIDES)
            17 -> return OptionItemTable(database, DataLayerType.OPTIONS)
            18 -> return OptionItemsTable(database, DataLayerType.OPTION_ITEMS)
            19 -> return PhotoVersionTable(database, DataLayerType.ITEM_VERSIONS)
            20 -> return PointOfInformationTable(database, null)
            21 -> return AssemblyConfigurationTable(database, null)
            22 -> return PhotoPointsTable(database, null)
            23 -> return PredefinedProjectsTable(database, DataLayerType.PREDEFINED_PROJECT)
            24 -> return PriceConfigurationTable(database, DataLayerType.PRICE_CONFIGURATIONS)
            25 -> return PriceConfigurationLinksTable(database, DataLayerType.PRICE_CONFIGURATION_LINKS)
            26 -> return ProductSheetFieldTable(database, DataLayerType.PRODUCT_SHEET_FIELDS)
            27 -> return ServerCapturesTable(database, DataLayerType.SERVER_CAPTURES)
            28 -> return ShadeTable(database, DataLayerType.SHADES)
            29 -> return ShadeCategoryTable(database, DataLayerType.SHADE_CATEGORIES)
            30 -> return ShadeCategoryLinkTable(database, null)
            31 -> return StructureTable(database, DataLayerType.STRUCTURES)
            32 -> return AssemblyLinkTable(database, null)
            33 -> return TagTable(database, null)
            34 -> return TagLinksTable(database, null)
            35 -> return ThemesTable(database, DataLayerType.DRESSING_THEMES)
            36 -> return ThemeLinkCache(database, DataLayerType.DRESSING_THEME_LINKS)
            37 -> return TrendCache(database, null)
            38 -> return UserInfosTable(database, DataLayerType.USER_INFOS)
            39 -> return VersionTable(database, DataLayerType.VERSION)
            // VideoVersionTable receives ITEM_VERSIONS just like PhotoVersionTable at code 19, so
            // that layer type does not single out one table.
            40 -> return VideoTable(database, null)
            41 -> return VideoVersionTable(database, DataLayerType.ITEM_VERSIONS)
            42 -> return ZoneTable(database, DataLayerType.ZONES)
            // Inserting a branch in the middle would force renumbering every later branch and
            // companion constant; appending with the next free code, as codes 43 to 50 do, keeps
            // existing codes stable.
            43 -> return AssemblyLocationsTable(database, DataLayerType.ASSEMBLY_LOCATIONS)
            44 -> return ZoneLinkCache(database, DataLayerType.ZONE_LINKS)
            // AccessoryZoneTable shares TARGET_OVERRIDES with AccessoryLocationTable at code 16.
            45 -> return AccessoryZoneTable(database, DataLayerType.TARGET_OVERRIDES)
            46 -> return AssemblyLocationLinkTable(database, null)
            47 -> return AssemblyThemesTable(database, DataLayerType.ASSEMBLY_THEMES)
            48 -> return AssemblyThemeLinksTable(database, DataLayerType.ASSEMBLY_THEME_LINKS)
            49 -> return CatalogTable(database, DataLayerType.CATALOGS)
            // Code 50 is the highest; a new table needs both a branch here with code 51 and a
            // matching companion constant.
            50 -> return CatalogConfigurationsTable(database, null)
            else -> throw null!!
        }
    }

    /**
     * One factory per code, created when the companion is first initialized; each holds only its
     * code, so sharing a constant across callers shares no table instance.
     */
    companion object {
        /**
         * Constant names mirror the table each code builds; catalogLangLinks is code 0 and yields
         * a CatalogLangLinksTable with a null layer type.
         */
        val catalogLangLinks = TableFactory(0)
        val categories = TableFactory(1)
        val captureLinks = TableFactory(2)
        val collections = TableFactory(3)
        val companies = TableFactory(4)
        val documents = TableFactory(5)
        val dressingConfigurations = TableFactory(6)
        val dressingShadeLinks = TableFactory(7)
        val dynamicFieldLinks = TableFactory(8)
        val furnitures = TableFactory(9)
        val accessories = TableFactory(10)
        val furnitureVariants = TableFactory(11)
        val furnitureVariantLinks = TableFactory(12)
        val furnitureVideoLinks = TableFactory(13)
        val homePages = TableFactory(14)
        val langs = TableFactory(15)
        val accessoryLocations = TableFactory(16)
        val options = TableFactory(17)
        val optionItems = TableFactory(18)
        val photoVersions = TableFactory(19)
        val pointsOfInformation = TableFactory(20)
        val assemblyConfigurations = TableFactory(21)
        val photoPoints = TableFactory(22)
        val predefinedProjects = TableFactory(23)
        val priceConfigurations = TableFactory(24)
        val priceConfigurationLinks = TableFactory(25)
        val productSheetFields = TableFactory(26)
        val serverCaptures = TableFactory(27)
        val shades = TableFactory(28)
        val shadeCategories = TableFactory(29)
        val shadeCategoryLinks = TableFactory(30)
        val structures = TableFactory(31)
        val assemblyLinks = TableFactory(32)
        val tags = TableFactory(33)
        val tagLinks = TableFactory(34)
        val themes = TableFactory(35)
        val themeLinks = TableFactory(36)
        val trends = TableFactory(37)
        val userInfos = TableFactory(38)
        val version = TableFactory(39)
        val videos = TableFactory(40)
        val videoVersions = TableFactory(41)
        val zones = TableFactory(42)
        val assemblyLocations = TableFactory(43)
        val zoneLinks = TableFactory(44)
        val accessoryZones = TableFactory(45)
        val assemblyLocationLinks = TableFactory(46)
        val assemblyThemes = TableFactory(47)
        val assemblyThemeLinks = TableFactory(48)
        val catalogs = TableFactory(49)
        /**
         * catalogConfigurations closes the list: 51 constants, numbered 0 through 50 without gaps,
         * one per branch of invoke.
         */
        val catalogConfigurations = TableFactory(50)
    }
}
