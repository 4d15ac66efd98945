/*
 * Holds one lazily built data layer per DataLayerType and hands them out by type or through typed
 * accessors. A layer is made the first time its type is requested, by the enum constant's creator
 * lambda, which receives this manager so the new layer can reach the storage, the API listener and
 * other layers. The result is kept in a map and returned on every later request. Typed getters
 * cast the generic layer to the concrete class that the enum maps the type to. A single
 * process-wide manager is set up through the companion's init and read back through instance or
 * getInstance, which must come after init.
 */
package app.data.cached

import app.datalayer.cached.AccessoryLoader as AccessoryData
import app.datalayer.cached.AccessoryIndexLoader
import app.datalayer.cached.AccessoryLinkLoader
import app.datalayer.cached.AssemblyLocationLoader as AssemblyLocationData
import app.datalayer.cached.AssemblyThemeLoader as AssemblyThemeData
import app.datalayer.cached.AssemblyThemeLinkLoader
import app.datalayer.cached.CaptureRepository
import app.datalayer.cached.CatalogLoader as CatalogData
import app.datalayer.cached.CategoryData
import app.datalayer.cached.CollectionData
import app.datalayer.cached.DataLoader
import app.datalayer.cached.DocumentRepository as DocumentData
import app.datalayer.cached.ThemeCache as DressingThemeData
import app.datalayer.cached.EmptyDataSource
import app.datalayer.cached.FurnitureDataSource as FurnitureData
import app.datalayer.cached.FurnitureDynamicFieldData
import app.datalayer.cached.FurnitureVariantLoader as FurnitureVariantLinkLoader
import app.datalayer.cached.VideoLoader as FurnitureVideoLinkLoader
import app.datalayer.cached.OptionLoader as OptionData
import app.datalayer.cached.OptionItemLinker as OptionItemData
import app.datalayer.cached.PriceConfigurationData
import app.datalayer.cached.PriceConfigurationLinkData
import app.datalayer.cached.ProductSheetFieldData
import app.datalayer.cached.ShadeCategoryCache
import app.datalayer.cached.ShadeData
import app.datalayer.cached.StructureData
import app.datalayer.cached.TargetOverrideLoader
import app.datalayer.cached.UserInfoHolder
import app.datalayer.cached.VersionCache
import app.datalayer.cached.ZoneLoader as ZoneData
import app.configuration.loading.ConfigurationLoader as ConfigurationData
import app.configuration.loading.TagRepository as LocalTagData
import app.configuration.loading.PreferencesStore
import app.configuration.loading.ProjectData
import app.capture.save.CaptureSaver as EnvironmentData
import app.catalog.view2.ViewFactory
import app.core.common.data.database.DatabaseModule

/**
 * Both constructor values are public properties, readable by any layer that receives this manager
 * from its creator.
 */
class DataLayerManager(val storage: ViewFactory, val apiListener: ApiListener) {
    /**
     * Cache of layers already built: a type has no entry until it is first requested, and nothing
     * here removes or replaces an entry.
     */
    private val dataLayers = HashMap<DataLayerType, AbstractDataLayer>()
    /**
     * Made at construction with this manager, so owner.dataLayers returns this same object.
     */
    val owner = DataLayerOwner(this)

    /**
     * Returns the cached layer for the type, or builds it with the type's creator, stores it and
     * returns it. For example, two calls with SHADES build one ShadeData and return it both times.
     * The entry is stored only after the creator returns.
     */
    fun getDataLayer(dataLayerType: DataLayerType): AbstractDataLayer {
        var dataLayer = dataLayers[dataLayerType]
        if (dataLayer == null) {
            dataLayer = dataLayerType.creator(this)
            dataLayers[dataLayerType] = dataLayer
        }
        return dataLayer
    }

    /**
     * Lets Kotlin callers write manager[type], with the same cached result as getDataLayer.
     */
    operator fun get(dataLayerType: DataLayerType): AbstractDataLayer = getDataLayer(dataLayerType)

    /**
     * Another name for getDataLayer, returning the same cached instance.
     */
    fun getData(dataLayerType: DataLayerType): AbstractDataLayer = getDataLayer(dataLayerType)

    /**
     * Casts the layer built by the ACCESSORIES creator. The cast holds only while the enum maps
     * that type to this class; otherwise a ClassCastException is thrown. The getters below follow
     * the same pattern.
     */
    fun getAccessories(): AccessoryData {
        return getDataLayer(DataLayerType.ACCESSORIES) as AccessoryData
    }

    val accessories: AccessoryData
        /**
         * JvmName gives this getter the JVM name accessories(), since the default name
         * getAccessories() would clash with the function above. The other properties below rename
         * their getters in the same way.
         */
        @JvmName("accessories") get() = getAccessories()

    fun getAssemblyLocations(): AssemblyLocationData {
        return getDataLayer(DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData
    }

    val assemblyLocations: AssemblyLocationData
        @JvmName("assemblyLocations") get() = getAssemblyLocations()

    fun getAssemblyThemes(): AssemblyThemeData {
        return getDataLayer(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData
    }

    val assemblyThemes: AssemblyThemeData
        @JvmName("assemblyThemes") get() = getAssemblyThemes()

    fun getCatalogs(): CatalogData {
        return getDataLayer(DataLayerType.CATALOGS) as CatalogData
    }

    val catalogs: CatalogData
        @JvmName("catalogsLayer") get() = getCatalogs()

    fun getConfigurations(): ConfigurationData {
        return getDataLayer(DataLayerType.CONFIGURATIONS) as ConfigurationData
    }

    val configurations: ConfigurationData
        @JvmName("configurations") get() = getConfigurations()

    fun getDocuments(): DocumentData {
        return getDataLayer(DataLayerType.DOCUMENTS) as DocumentData
    }

    val documents: DocumentData
        @JvmName("documentsLayer") get() = getDocuments()

    fun getDressingThemeLinks(): DressingThemeLinkData {
        return getDataLayer(DataLayerType.DRESSING_THEME_LINKS) as DressingThemeLinkData
    }

    val dressingThemeLinks: DressingThemeLinkData
        @JvmName("dressingThemeLinks") get() = getDressingThemeLinks()

    fun getDressingThemes(): DressingThemeData {
        return getDataLayer(DataLayerType.DRESSING_THEMES) as DressingThemeData
    }

    val dressingThemes: DressingThemeData
        @JvmName("dressingThemes") get() = getDressingThemes()

    fun getEnvironments(): EnvironmentData {
        return getDataLayer(DataLayerType.ENVIRONMENTS) as EnvironmentData
    }

    val environments: EnvironmentData
        @JvmName("environments") get() = getEnvironments()

    fun getFurnitures(): FurnitureData {
        return getDataLayer(DataLayerType.FURNITURES) as FurnitureData
    }

    val furnitures: FurnitureData
        @JvmName("furnituresLayer") get() = getFurnitures()

    fun getLocalTags(): LocalTagData {
        return getDataLayer(DataLayerType.LOCAL_TAGS) as LocalTagData
    }

    val localTags: LocalTagData
        @JvmName("localTags") get() = getLocalTags()

    fun getOptionItems(): OptionItemData {
        return getDataLayer(DataLayerType.OPTION_ITEMS) as OptionItemData
    }

    val optionItems: OptionItemData
        @JvmName("optionItems") get() = getOptionItems()

    fun getOptions(): OptionData {
        return getDataLayer(DataLayerType.OPTIONS) as OptionData
    }

    val options: OptionData
        /**
         * Renamed optionsLayer rather than options because the function options() below already
         * takes that JVM name.
         */
        @JvmName("optionsLayer") get() = getOptions()

    /**
     * Call-style alias for getOptions, returning the same cached layer.
     */
    fun options(): OptionData = getOptions()

    fun getShades(): ShadeData {
        return getDataLayer(DataLayerType.SHADES) as ShadeData
    }

    val shades: ShadeData
        /**
         * Renamed shadesLayer because the function shades() below already takes the name shades.
         */
        @JvmName("shadesLayer") get() = getShades()

    fun shades(): ShadeData = getShades()

    fun getStructures(): StructureData {
        return getDataLayer(DataLayerType.STRUCTURES) as StructureData
    }

    val structures: StructureData
        @JvmName("structures") get() = getStructures()

    fun getZones(): ZoneData {
        return getDataLayer(DataLayerType.ZONES) as ZoneData
    }

    val zones: ZoneData
        @JvmName("zones") get() = getZones()

    /**
     * Each constant carries the factory that getDataLayer uses the first time that type is
     * requested, and the factory receives the requesting manager. Several types, such as
     * CATEGORIES, PROJECTS and VERSION, have no typed getter and are reached only through
     * getDataLayer or get.
     */
    enum class DataLayerType(val creator: (DataLayerManager) -> AbstractDataLayer) {
        // Some constants build classes whose names differ from the type name. For example,
        // ITEM_VERSIONS builds AccessoryIndexLoader and LANGS builds AccessoryLinkLoader. The
        // typed getters cast to the mapped classes, so changing a mapping must keep the matching
        // getter's cast in step.
        ACCESSORIES({ AccessoryData(it) }),
        ASSEMBLY_THEMES({ AssemblyThemeData(it) }),
        ASSEMBLY_THEME_LINKS({ AssemblyThemeLinkLoader(it) }),
        ASSEMBLY_LOCATIONS({ AssemblyLocationData(it) }),
        CATALOGS({ CatalogData(it) }),
        CATEGORIES({ CategoryData(it) }),
        COLLECTIONS({ CollectionData(it) }),
        CONFIGURATIONS({ ConfigurationData(it) }),
        DOCUMENTS({ DocumentData(it) }),
        DRESSING_THEMES({ DressingThemeData(it) }),
        DRESSING_THEME_LINKS({ DressingThemeLinkData(it) }),
        DYNAMIC_FIELD_LINKS({ FurnitureDynamicFieldData(it) }),
        ENVIRONMENTS({ EnvironmentData(it) }),
        FURNITURES({ FurnitureData(it) }),
        FURNITURE_VARIANT_LINKS({ FurnitureVariantLinkLoader(it) }),
        FURNITURE_VIDEO_LINKS({ FurnitureVideoLinkLoader(it) }),
        ITEM_VERSIONS({ AccessoryIndexLoader(it) }),
        LANGS({ AccessoryLinkLoader(it) }),
        LOCAL_TAGS({ LocalTagData(it) }),
        OPTIONS({ OptionData(it) }),
        OPTION_ITEMS({ OptionItemData(it) }),
        PREDEFINED_PROJECT({ DataLoader(it) }),
        PREFERENCES({ PreferencesStore(it) }),
        PRICE_CONFIGURATIONS({ PriceConfigurationData(it) }),
        PRICE_CONFIGURATION_LINKS({ PriceConfigurationLinkData(it) }),
        PRODUCT_SHEET_FIELDS({ ProductSheetFieldData(it) }),
        PROJECTS({ ProjectData(it) }),
        SERVER_CAPTURES({ CaptureRepository(it) }),
        SHADES({ ShadeData(it) }),
        SHADE_CATEGORIES({ ShadeCategoryCache(it) }),
        STRUCTURES({ StructureData(it) }),
        TARGET_OVERRIDES({ TargetOverrideLoader(it) }),
        USER_INFOS({ UserInfoHolder(it) }),
        VERSION({ VersionCache(it) }),
        ZONE_LINKS({ EmptyDataSource(it) }),
        ZONES({ ZoneData(it) })
    }

    /**
     * Holds the process-wide manager set by init.
     */
    companion object {
        /**
         * JvmField makes instance a public static field on DataLayerManager for Java callers, with
         * no getter. It can also be assigned from outside init.
         */
        @JvmField
        var instance: DataLayerManager? = null

        /**
         * Returns null until init has run, whereas getInstance throws a NullPointerException in
         * that case.
         */
        fun instance(): DataLayerManager? = instance

        /** The manager made by [init]; fails if it has not been made yet. */
        fun getInstance(): DataLayerManager = instance!!

        /** Creates the manager once, over the stores of [storage]; called by DatabaseModule.init. */
        @Synchronized
        fun init(storage: DatabaseModule, apiListener: ApiListener) {
            // Only the first call creates a manager, and later calls keep the first one even when
            // given other arguments. Synchronized, so two threads calling init at once cannot both
            // see null and both create a manager.
            if (instance == null) instance = DataLayerManager(storage, apiListener)
        }
    }
}
