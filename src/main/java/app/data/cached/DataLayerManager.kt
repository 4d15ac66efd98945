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
import com.talrerel.osmose.core.datalayer.cached.DressingThemeLinkData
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
import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.datalayer.local.LocalTagData
import app.configuration.loading.PreferencesStore
import app.configuration.loading.ProjectData
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import app.catalog.view2.ViewFactory

/**
 * Creates each data layer lazily and keeps one instance per DataLayerType for the life of this
 * manager.
 */
class DataLayerManager private constructor(val storage: ViewFactory, private val apiListener: ApiListener) {
    private val dataLayers = HashMap<DataLayerType, DataLayer2>()
    val owner = DataLayerOwner(this)

    /**
     * Creates the layer on first request and then always returns the same one. The map is
     * unsynchronized, so two threads asking at once could each build a layer.
     */
    fun getDataLayer(dataLayerType: DataLayerType): DataLayer2 {
        var dataLayer = dataLayers[dataLayerType]
        if (dataLayer == null) {
            // The creator gets this manager, so a layer can request other layers while it is being
            // built.
            dataLayer = dataLayerType.creator(this)
            dataLayers[dataLayerType] = dataLayer
        }
        return dataLayer
    }

    fun getAccessories(): AccessoryData {
        // Each typed getter casts the stored layer, so the creator for that type must build the
        // matching class or the cast throws.
        return getDataLayer(DataLayerType.ACCESSORIES) as AccessoryData
    }

    fun getAssemblyLocations(): AssemblyLocationData {
        return getDataLayer(DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData
    }

    fun getAssemblyThemes(): AssemblyThemeData {
        return getDataLayer(DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData
    }

    fun getCatalogs(): CatalogData {
        return getDataLayer(DataLayerType.CATALOGS) as CatalogData
    }

    fun getConfigurations(): ConfigurationData {
        return getDataLayer(DataLayerType.CONFIGURATIONS) as ConfigurationData
    }

    fun getDocuments(): DocumentData {
        return getDataLayer(DataLayerType.DOCUMENTS) as DocumentData
    }

    fun getDressingThemeLinks(): DressingThemeLinkData {
        return getDataLayer(DataLayerType.DRESSING_THEME_LINKS) as DressingThemeLinkData
    }

    fun getDressingThemes(): DressingThemeData {
        return getDataLayer(DataLayerType.DRESSING_THEMES) as DressingThemeData
    }

    fun getEnvironments(): EnvironmentData {
        return getDataLayer(DataLayerType.ENVIRONMENTS) as EnvironmentData
    }

    fun getFurnitures(): FurnitureData {
        return getDataLayer(DataLayerType.FURNITURES) as FurnitureData
    }

    fun getLocalTags(): LocalTagData {
        return getDataLayer(DataLayerType.LOCAL_TAGS) as LocalTagData
    }

    fun getOptionItems(): OptionItemData {
        return getDataLayer(DataLayerType.OPTION_ITEMS) as OptionItemData
    }

    fun getOptions(): OptionData {
        return getDataLayer(DataLayerType.OPTIONS) as OptionData
    }

    fun getShades(): ShadeData {
        return getDataLayer(DataLayerType.SHADES) as ShadeData
    }

    fun getStructures(): StructureData {
        return getDataLayer(DataLayerType.STRUCTURES) as StructureData
    }

    fun getZones(): ZoneData {
        return getDataLayer(DataLayerType.ZONES) as ZoneData
    }

    /**
     * Each entry's creator builds the layer stored under it. Some entries have no typed getter and
     * are reached only through getDataLayer.
     */
    enum class DataLayerType(val creator: (DataLayerManager) -> DataLayer2) {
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

    companion object {
        private var manager: DataLayerManager? = null

        val instance: DataLayerManager?
            get() = manager

        fun instance(): DataLayerManager? = manager

        /** Creates the manager once, over the stores of [storage]; called by DatabaseModule.init. */
        @Synchronized
        fun init(storage: ViewFactory, apiListener: ApiListener) {
            if (manager == null) manager = DataLayerManager(storage, apiListener)
        }
    }
}
