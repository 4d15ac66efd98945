/*
 * Turns stored configuration rows back into configurations, builds new configurations from
 * furniture records, and enumerates variant configurations of a furniture. loadConfigurationById
 * reads the row and its parametric data, then restoreConfigurationDetails attaches, in this order,
 * the furniture, structure, assembly theme, accessories, dressing theme and shades. That order
 * matters because accessories and shades only attach to a parent part that is already stored.
 * buildFromFurniture either builds a configuration from the structure or hands it to
 * ConfigurationConverter, and fillConstructionData then completes every related record in one
 * batch per data layer. The inner ConfigurationVariantsBuilder explores accessories depth by
 * depth, then shades, and emits the resulting copies through a Flowable on the computation
 * scheduler.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.datalayer.cached.PredefinedProjectData
import app.core.common.data.access.stores.local.ConfigurationStore
import app.targets.errors.DataAccessException
import app.targets.loader.ConfigurationCreatorImpl
import app.targets.loader.DateFormats
import app.targets.loader.FillMode
import app.common.Pair2
import app.common.function.Mapper
import d.a.a.b.g.geometry.FloatColor
import d.a.a.b.g.geometry.Placement
import d.a.a.b.g.geometry.Vector32
import app.metrics.load.ConfigurationMetrics
import app.metrics.load.LoadingEvent
import app.metrics.MetricsConfig
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.sql.SQLDataException
import java.text.ParseException

/**
 * Every lookup goes through the manager inherited from DataLayer. The loader keeps no state of its
 * own apart from the variant builders created from it.
 */
class ConfigurationLoader(
    instance: DataLayerManager,
) : DataLayer(instance) {

    /**
     * The store is reached again on each call instead of being held in a field, so callers below
     * call store() once per operation.
     */
    fun store(): ConfigurationStore = manager.storage.optionsView().configuration()

    /**
     * Stores the configuration (updated when its row is there, inserted again when not, as after
     * ProjectSaver's unlinking, whose trigger deletes the rows) and gives its stored id.
     */
    fun getPersistedConfigurationId(config: Configuration): Long =
        if (config.id > -1 && store().readRow(config.id).use { it.moveToNext() }) {
            // Reached only when the id is non-negative and the row query returns at least one row;
            // use closes that cursor before update runs. The existing id is returned unchanged.
            store().update(config)
            config.id
        } else {
            // A negative id, or an id whose row is gone, leads to an insert, and the value
            // returned by insert becomes the result. This method does not assign it to config.id.
            store().insert(config)
        }

    /**
     * A missing row or an unparsable creation date throws. A configuration whose details cannot be
     * restored gives null instead.
     */
    @Throws(SQLDataException::class)
    fun loadConfigurationById(id: Long): Configuration? {
        // Columns are read by position: 1 furniture id, 2 predefined project id, 3 creation date,
        // 4 to 10 placement, 11 to 13 theme and variant ids, 14 to 19 parametric data. use closes
        // the cursor on every exit, including the early return.
        return store().readRow(id).use {
            if (it.moveToNext()) {
                try {
                    // Column 0 is never read; the id argument becomes the configuration id.
                    val fID = it.getLong(1)
                    val fromPredefined: Long? = it.getLongOrNull(2)
                    // The date text from column 3 is parsed here. A ParseException reaches the
                    // outer catch and is rethrown as SQLDataException.
                    val configuration: Configuration =
                        Configuration(id, DateFormats.parseDbDate(it.getString(3)))
                    // Columns 4 to 6 form the Vector32 and columns 7 to 10 the FloatColor of the
                    // configuration's Placement.
                    configuration.setTransformations(
                        Placement(
                            Vector32(
                                it.getFloat(4),
                                it.getFloat(5),
                                it.getFloat(6),
                            ),
                            FloatColor(it.getFloat(7), it.getFloat(8), it.getFloat(9), it.getFloat(10))
                        )
                    )
                    // These three nullable ids are not checked here. They go to
                    // restoreConfigurationDetails, where null means that nothing was recorded.
                    val dressingThemeID: Long? = it.getLongOrNull(11)
                    val assemblyThemeID: Long? = it.getLongOrNull(12)
                    val pendingVariantID: Long? = it.getLongOrNull(13)
                    var parametricInformation: ParametricInformation? = null
                    val parametricInformationType: String? = it.getStringOrNull(14)
                    // When the type column is null, parametricInformation stays null and is still
                    // passed to setParametricInformation below.
                    if (parametricInformationType != null) {
                        // An unknown type string gives null here. type?.ordinal is then null and
                        // the else branch throws IllegalArgumentException, which neither catch in
                        // this method handles, so it reaches the caller.
                        val type = ParametricType
                            .safeFromValue(parametricInformationType)
                        val scale: Int? = it.getIntOrNull(15)
                        val roundingScale: Int? = it.getIntOrNull(16)
                        val x: Float? = it.getFloatOrNull(17)
                        val y: Float? = it.getFloatOrNull(18)
                        val z: Float? = it.getFloatOrNull(19)
                        // The first two parametric types are the supported ones
                        parametricInformation = when (type?.ordinal) {
                            // Ordinal 0 needs x, y, z and scale. A null in any of them makes !!
                            // throw NullPointerException, which also escapes this method.
                            0 -> {
                                ParametricInformation.optimumClassic(
                                    x!!,
                                    y!!,
                                    z!!,
                                    scale!!
                                )
                            }
                            // Ordinal 1 needs the same four values plus the rounding scale from
                            // column 16.
                            1 -> {
                                ParametricInformation.optimumOptissime(
                                    x!!,
                                    y!!,
                                    z!!,
                                    scale!!,
                                    roundingScale!!
                                )
                            }
                            else -> throw IllegalArgumentException("Unsupported parametric information type $type")
                        }
                    }
                    configuration.setParametricInformation(parametricInformation)
                    // Only ConfigurationException becomes a null result; any other exception from
                    // the restore propagates.
                    try {
                        restoreConfigurationDetails(
                            configuration = configuration,
                            furnitureId = fID,
                            predefinedProjectId = fromPredefined,
                            dressingThemeId = dressingThemeID,
                            assemblyThemeId = assemblyThemeID,
                            pendingVariantId = pendingVariantID,
                        )
                    } catch (e: ConfigurationException) {
                        e.printStackTrace()
                        // Corrupted configuration : we remove it from the db
                        store().exists(configuration.id)
                        // This return leaves both the use block and the method. The cursor is
                        // still closed and the caller gets null in place of the configuration.
                        return null
                    }
                    configuration
                } catch (e: ParseException) {
                    throw SQLDataException("Cannot retrieve the creation date for configuration $id")
                }
            } else {
                // A missing row is an error, not a null result. Null is kept for rows whose
                // furniture cannot be found or whose details fail.
                throw SQLDataException("No configuration matching the id : $id")
            }
        }
    }

    /**
     * Restores the furniture, structure, themes and parts of a persisted configuration.
     */
    @Throws(ConfigurationException::class)
    fun restoreConfigurationDetails(
        configuration: Configuration,
        furnitureId: Long,
        predefinedProjectId: Long?,
        dressingThemeId: Long?,
        assemblyThemeId: Long?,
        pendingVariantId: Long?,
    ) {
        // Both the furniture and the predefined project origin are looked up in the furnitures
        // layer, so the origin is itself a Furniture record.
        configuration.setFurniture(manager.furnitures.findById(furnitureId))
        if (predefinedProjectId != null) {
            configuration.predefinedProjectOrigin = manager.furnitures.findById(predefinedProjectId)
        }
        // The check comes after both lookups. A missing furniture raises ConfigurationException,
        // which loadConfigurationById turns into null.
        if (configuration.furniture() == null) {
            throw ConfigurationException("Cannot find furniture of configuration : ${configuration.id}")
        }
        // The pending variant id is passed through as read, null included.
        configuration.furniture()
            .setPendingVariantId(pendingVariantId)
        // Structure
        val structureId = configuration.furniture().structureId
        // Without a structure id nothing more is restored. Themes, accessories and shades all sit
        // inside this branch.
        if (structureId != null) {
            // The structure is attached to the catalog before the theme query below reads the
            // catalog's sorting settings.
            configuration.setStructure(manager.structures.findStructure(structureId))
            val structureManager = manager.structures
            structureManager.attachToCatalog(
                listOf(configuration.structure()),
                configuration.requireCatalog()
            )
            // Assembly theme
            var theme: AssemblyTheme? = null
            // A stored assembly theme is ignored when the furniture's accessory config is not
            // configurable. For example, stored id 7 on a non-configurable furniture gives null
            // here, so the default theme from findTheme is used further down.
            val requestedThemeId: Long? =
                if (assemblyThemeId != null && !configuration.furniture().accessoryConfig().isConfigurable) null
                else assemblyThemeId
            if (requestedThemeId != null) {
                val assemblyThemeData = manager.assemblyThemes
                val assemblyId: Long? = configuration.furniture().assemblyId()
                if (assemblyId != null) {
                    val sortingOrder: SortingOrder = configuration.requireCatalog().sorting().assemblyThemes
                    // The theme query is built from the requested theme id, the assembly id and
                    // the catalog's sort order for assembly themes. Only its first row is read;
                    // when there are no rows, theme stays null.
                    theme = assemblyThemeData.createThemeQuery()
                        .sortBy(
                            requestedThemeId,
                            assemblyId,
                            false,
                            sortingOrder
                        ).use { assemblyThemesCursor ->
                            if (assemblyThemesCursor.moveToNext()) {
                                assemblyThemeData.readTheme(
                                    assemblyThemesCursor, configuration, AssemblyTheme.AssemblyThemeTempData()
                                )
                            } else {
                                null
                            }
                        }
                }
            }
            // The default theme is used when no theme was requested, the furniture has no assembly
            // id, or the query returned no row.
            if (theme == null) {
                theme = manager.assemblyThemes.findTheme(configuration)
            }
            if (theme != null) {
                // Loaded only when some theme was found; otherwise the assembly theme instance is
                // left as it is.
                configuration.assemblyThemeInstance().loadAtInitialization(theme)
            }
            // Accessories
            store().loadOrNull(configuration.id).use { accessoriesCursor ->
                val accessories = ArrayList<Accessory>()
                while (accessoriesCursor.moveToNext()) {
                    var accessoryId: Long = accessoriesCursor.getLong(0)
                    val accessoryProviderID: Long = accessoriesCursor.getLong(1)
                    val predecessorAccessoryId: Long = accessoriesCursor.getLong(2)
                    val locationID: Long = accessoriesCursor.getLong(3)
                    val locationInternalID: String? = accessoriesCursor.getStringOrNull(4)
                    val tags: String? = accessoriesCursor.getStringOrNull(5)
                    val level: Long = accessoriesCursor.getLong(6)
                    // When the furniture has no assembly id, every row is read and skipped, so no
                    // stored accessory is restored.
                    val assemblyIdForAccessory: Long = configuration.furniture().assemblyId() ?: continue
                    // Rows saved with id 0 get an id computed from their predecessor, location and
                    // level. The same row therefore receives the same instance id on each load.
                    if (accessoryId == 0L) {
                        accessoryId = computePersistedId(
                            predecessorAccessoryId, locationInternalID, level,
                            assemblyIdForAccessory, locationID,
                        )
                    }
                    // getAccessory may give null, for example when the provider record is not
                    // found. Such rows are dropped without an error.
                    val accessory = manager.accessories.getAccessory(
                        configuration,
                        accessoryProviderID,
                        partId = accessoryId,
                        partLocation = PartInstance.PartLocation(
                            level, predecessorAccessoryId,
                            PartInstance.PartTarget.fromAsList(locationInternalID, tags)
                        ),
                        partCompatibility = PartInstance.PartCompatibility(assemblyIdForAccessory, locationID),
                    )
                    if (accessory != null) {
                        // The accessory's placement comes from columns 7 to 9 and 10 to 13, the
                        // same layout as the configuration row.
                        accessory.setTransformations(
                            Placement(
                                Vector32(
                                    accessoriesCursor.getFloat(7),
                                    accessoriesCursor.getFloat(8),
                                    accessoriesCursor.getFloat(9)
                                ),
                                FloatColor(
                                    accessoriesCursor.getFloat(10),
                                    accessoriesCursor.getFloat(11),
                                    accessoriesCursor.getFloat(12),
                                    accessoriesCursor.getFloat(13)
                                )
                            )
                        )
                        accessories.add(accessory)
                    }
                }
                // Construction data is filled for the whole list in one call, before any accessory
                // is attached to the configuration.
                manager.accessories.fillConstructionData(
                    accessories, configuration.requireCatalog(),
                )
                // The loop below only finds a parent among parts that are already stored. The
                // order of this sorted list therefore decides which nested accessories can find
                // their predecessor.
                PartsUtils.sortAccessories(accessories)
                for (accessory in accessories) {
                    // An accessory whose parent is not yet stored in the configuration is skipped
                    // and never displayed.
                    val predecessor: Modifiable = configuration.modifiableForInstanceId(
                        accessory.relationship().location().parentId, false,
                    ) ?: continue
                    val availableTargets = predecessor.targets<AssemblyLocation>(
                        Modifiable.ModifiableType.ACCESSORIES
                    )
                    // The accessory is kept only if its parent still offers the accessory's
                    // compatibility target among its accessory targets. Accessories whose location
                    // no longer exists are dropped.
                    if (availableTargets.containsKey(accessory.relationship().compatibility().targetId)) {
                        // The part is stored before the assembly theme is applied to it.
                        configuration.storeDisplayedPart(accessory)
                        configuration.assemblyThemeInstance().applyPart(accessory)
                    }
                }
                // After the stored accessories, those reported as missing by PartsUtils are stored
                // too, while the cursor is still open.
                PartsUtils.missingAccessories(
                    configuration, ConfigurationCreatorImpl.instance,
                ).forEach {
                    configuration.storeDisplayedPart(it)
                }
            }
            // Dressing theme
            if (configuration.furniture().shadeConfig().isConfigurable) {
                // The stored dressing theme is tried first. loadDressingTheme gives the fallback
                // when there is no stored id or no theme with that id.
                var dressingTheme: Theme? = if (dressingThemeId != null) {
                    manager.dressingThemes.findTheme(configuration, dressingThemeId, null)
                } else {
                    null
                }
                if (dressingTheme == null) {
                    dressingTheme = manager.dressingThemes.loadDressingTheme(configuration)
                }
                if (dressingTheme != null) {
                    configuration.themeInstance().loadAtInitialization(dressingTheme)
                }
                // Shades
                store().load(configuration.id).use {
                    while (it.moveToNext()) {
                        // A shade id of 0 gives a null shade, so the row is skipped.
                        val id: Long = it.getLong(1)
                        val shade: Shade? = if (id != 0L) {
                            val parentId: Long = it.getLong(4)
                            // Accessories are already stored at this point, so shades whose parent
                            // is an accessory can find it; an unknown parent drops the row.
                            val predecessor: Modifiable? = configuration.modifiableForInstanceId(parentId, false)
                            if (predecessor == null) null
                            else {
                                val zoneId: Long = it.getLong(2)
                                val dressingId: Long? = configuration.furniture().dressingId()
                                val zones = predecessor.targets<Zone>(Modifiable.ModifiableType.SHADES)
                                // The row is dropped when the zone is no longer a shade target of
                                // the parent or the furniture has no dressing id.
                                if (!zones.containsKey(zoneId) || dressingId == null) null
                                else {
                                    var shadeId: Long = it.getLong(0)
                                    // The level comes from the parent part, not from a column, and
                                    // feeds both the computed id and the part location.
                                    val level: Long = predecessor.level()
                                    if (shadeId == 0L) {
                                        // For shades the computed id uses a null target internal
                                        // id, the dressing id as compatibility id and the zone as
                                        // target.
                                        shadeId = computePersistedId(
                                            parentId, null, level, dressingId, zoneId,
                                        )
                                    }
                                    val partInstance = PartInstance.from(
                                        shadeId,
                                        PartInstance.PartLocation(
                                            level, parentId, PartInstance.PartTarget.from(
                                                Zone.materialIdsFromString(it.getString(3))
                                            )
                                        ),
                                        PartInstance.PartCompatibility(dressingId, zoneId)
                                    )
                                    // The shade is looked up by the id from column 1, with the
                                    // rebuilt part instance and the parent's surface.
                                    manager.shades.findShade(
                                        configuration, id, null, null, partInstance, predecessor.surface(),
                                    )
                                }
                            }
                        } else null
                        if (shade != null) {
                            configuration.storeDisplayedPart(shade)
                            // The opacity and rotation flags of the row are written to the
                            // instance state of the shade's parent, not of the shade itself.
                            val state: InstanceState = configuration.instanceState(
                                shade.relationship().location().parentId
                            )
                            state.setOpaque(it.getBoolean(5))
                            state.setRotated(it.getBoolean(6))
                            // A null column leaves the rotation offset null.
                            shade.rotationOffset = it.getFloatOrNull(7)
                            configuration.themeInstance().applyPart(shade)
                        }
                    }
                }
                // Shades reported as missing by PartsUtils are stored after the restored ones.
                PartsUtils.missingShades(
                    configuration, ConfigurationCreatorImpl.instance,
                ).forEach {
                    configuration.storeDisplayedPart(it)
                }
            }
        }
    }

    /**
     * Builds a new configuration for the furniture with the given id.
     */
    fun buildConfiguration(
        furnitureId: Long,
        parametricInformation: ParametricInformation? = null,
        loadDefaultParts: Boolean = false,
        alwaysUsePredefinedConfigAsStartingPoint: Boolean = true,
    ): Configuration =
        buildFromFurniture(
            manager.furnitures.findById(furnitureId),
            null,
            parametricInformation,
            loadDefaultParts,
            alwaysUsePredefinedConfigAsStartingPoint,
        )

    /**
     * The dressing themes given by [withTheme] are applied after the default one. This is
     * useful when the dressing theme depends on the current state of the [Configuration]
     * being constructed.
     */
    fun buildFromFurniture(
        furniture: Furniture?,
        withTheme: List<(configuration: Configuration) -> Theme?>?,
        parametricInformation: ParametricInformation?,
        loadDefaultParts: Boolean,
        alwaysUsePredefinedConfigAsStartingPoint: Boolean,
    ): Configuration {
        // buildConfiguration passes the result of findById here, so an unknown furniture id ends
        // in this DataAccessException.
        if (furniture == null) {
            throw DataAccessException("Cannot find furniture")
        }
        // The new configuration is given no id here.
        val configuration = Configuration()
        configuration.setParametricInformation(parametricInformation)
        configuration.setFurniture(furniture)
        // A furniture with a predefined project only gets that project attached. No structure,
        // themes or parts are set up in this branch.
        val predefinedProjectId: Long? = configuration.furniture().predefinedProjectId
        if (predefinedProjectId != null) {
            val predefinedProjectData =
                manager.getDataLayer(DataLayerManager.DataLayerType.PREDEFINED_PROJECT) as PredefinedProjectData
            // The project is read through the price actions of the catalog view. Only columns 0
            // and 1 are copied into the temp data; with no row the project is null.
            val persistedProject: PredefinedProject? = predefinedProjectData.manager.storage.catalogView()
                .priceActions()
                .loadPrice(predefinedProjectId)
                .use { cursor ->
                    if (cursor.moveToNext()) {
                        val data = PredefinedProject.PredefinedProjectTempData()
                        data.id = cursor.getLong(0)
                        data.reference = cursor.getString(1)
                        PredefinedProject(data)
                    } else {
                        null
                    }
                }
            // Null is set as well when no row was found.
            configuration.setPredefinedProject(persistedProject)
        } else {
            val structureId: Long? = configuration.furniture().structureId
            if (structureId != null) {
                // With a default config id and the flag set, the converter's configuration is
                // returned at once. parametricInformation and loadDefaultParts are not applied,
                // and fillConstructionData at the end is not called for it.
                if (alwaysUsePredefinedConfigAsStartingPoint && furniture.defaultConfigId != null) {
                    // Each theme function is wrapped in a Mapper; a null withTheme stays null.
                    val convertedRetrievers = withTheme?.map { Mapper<Configuration, Theme>(it) }
                    return ConfigurationConverter.readConfigurationId(
                        furniture.defaultConfigId,
                        ConfigurationCreatorImpl.instance,
                        convertedRetrievers,
                        true
                    )
                }
                // The structure is attached to the catalog before any theme or default part is
                // chosen.
                configuration.setStructure(manager.structures.findStructure(structureId))
                val structureManager = manager.structures
                structureManager.attachToCatalog(
                    listOf(configuration.structure()),
                    configuration.requireCatalog()
                )
                val structure: Structure = configuration.structure()
                // Instance state -1L takes the structure's shade opacity and rotation styles. The
                // same -1L is used as parent id for structure targets in the variant builder.
                PartsUtils.applyInstanceState(
                    configuration.instanceState(-1L),
                    structure.shadeOpacityStyle(),
                    structure.shadeRotationStyle()
                )
                val accessoryConfig: AccessoryConfig = configuration.furniture().accessoryConfig()
                val shadeConfig: ShadeConfig = configuration.furniture().shadeConfig()
                // Assembly theme
                if (accessoryConfig.isConfigurable) {
                    val theme = manager.assemblyThemes.findTheme(configuration)
                    if (theme != null) configuration.assemblyThemeInstance().loadAtInitialization(theme)
                }
                // Dressing theme
                if (shadeConfig.isConfigurable) {
                    val theme: Theme? = manager.dressingThemes.loadDressingTheme(configuration)
                    if (theme != null) {
                        configuration.themeInstance().loadAtInitialization(theme)
                    }
                    // The extra themes run after the default one, in list order, and each sees the
                    // configuration as it stands then. Functions returning null are skipped.
                    withTheme?.mapNotNull { it.invoke(configuration) }
                        ?.forEach(
                            action = {
                                configuration.themeInstance().loadAtInitialization(it)
                            },
                        )
                }
                // Default parts are stored only on request; buildConfiguration leaves this off by
                // default.
                if (loadDefaultParts) {
                    PartsUtils.defaultPartsOfEmptyConfiguration(
                        configuration,
                        ConfigurationCreatorImpl.instance,
                    ).forEach {
                        configuration.storeDisplayedPart(it)
                    }
                }
            }
        }
        // Every path except the converter's early return reaches this fill, including the
        // predefined project path.
        fillConstructionData(listOf(configuration))
        return configuration
    }

    /**
     * Accessories use the global approximate-matching flag and ignore autoApplyMode. Shades use
     * autoApplyMode and ignore selfExceptions. Any other part type throws
     * IllegalArgumentException.
     */
    fun defaultPartsOnLoad(
        originalConfig: Configuration,
        part: FurniturePart,
        autoApplyMode: AutoApplyMode,
        selfExceptions: List<Long>,
    ): List<BasePart<*>> {
        val parts: List<BasePart<*>> = when (part) {
            is Accessory -> PartsUtils.defaultPartsOnAccessoryLoad(
                originalConfig,
                ConfigurationCreatorImpl.instance,
                part,
                selfExceptions,
                ModelConfiguration.isApproximativeAccessoryMatchingEnabled
            )
            is Shade -> PartsUtils.defaultPartsOnShadeLoad(
                originalConfig,
                ConfigurationCreatorImpl.instance,
                part,
                autoApplyMode
            )
            else -> throw IllegalArgumentException(
                "Unsupported part type for default item loading : " + part.partType()
            )
        }
        return parts
    }

    /**
     * Fills the furnitures, predefined projects, structures, accessories and shades
     * of the given configurations.
     */
    fun fillConstructionData(configurations: Collection<Configuration>) {
        // Parts and records of all configurations are gathered first, so each data layer is called
        // once for the whole collection.
        val accessories = ArrayList<Accessory>()
        val shades = ArrayList<Shade>()
        val furnitures = ArrayList<Furniture>()
        val structures = ArrayList<Structure>()
        val predefinedProjects = ArrayList<PredefinedProject>()
        // Configurations are grouped by project id in insertion order, so those using an
        // unreadable project can be detached afterwards.
        val configurationsByProject = LinkedHashMap<Long, MutableList<Configuration>>()
        var catalog: Catalog? = null
        // The first configuration with a furniture fixes the catalog; later ones only compare
        // against it. For example, catalogs 3, 3 and 5 set this flag and the catalog from
        // findCatalog is used.
        var multipleCatalogs = false
        for (configuration in configurations) {
            accessories.addAll(configuration.accessories().values)
            shades.addAll(configuration.shades().values)
            val furniture: Furniture? = configuration.furniture()
            if (furniture != null) {
                furnitures.add(furniture)
            }
            val predefinedProjectOrigin: Furniture? = configuration.predefinedProjectOrigin
            if (predefinedProjectOrigin != null) {
                furnitures.add(predefinedProjectOrigin)
            }
            val project: PredefinedProject? = configuration.predefinedProject()
            if (project != null) {
                predefinedProjects.add(project)
                configurationsByProject.getOrPut(project.id()) { ArrayList() }.add(configuration)
            }
            val structure: Structure? = configuration.structure()
            if (structure != null) {
                structures.add(structure)
            }
            // Once several catalogs are seen, the comparison stops. The continue skips the
            // comparison only for the configuration that set the catalog.
            if (!multipleCatalogs && configuration.hasFurniture()) {
                val currentCatalog = catalog
                if (currentCatalog == null) {
                    catalog = configuration.requireCatalog()
                    continue
                }
                if (currentCatalog.id != configuration.requireCatalog().id) {
                    multipleCatalogs = true
                }
            }
        }
        // Configurations from different catalogs are filled with the current catalog
        if (multipleCatalogs || catalog == null) {
            // This also covers a collection in which no configuration has a furniture.
            catalog = manager.catalogs.findCatalog(false)
        }
        // The furnitures list includes predefined project origins, so both kinds are filled in
        // this one call.
        manager.furnitures.fillLinks(furnitures, FillMode.ALL)
        manager.getDataLayer(DataLayerManager.DataLayerType.PREDEFINED_PROJECT) as PredefinedProjectData
        // Predefined projects whose file cannot be read are detached from their configurations
        val invalidProjectIds = LinkedHashSet<Long>()
        // Documents are attached before projectFile is read in the loop below.
        DataLayerManager.instance!!.documents.attachDocuments(predefinedProjects)
        for (project in predefinedProjects) {
            // Any Throwable while getting the document or its file marks the project id as
            // invalid; no error leaves this method.
            try {
                val document: Document = project.projectFile()
                Model.files().file(document)
            } catch (e: Throwable) {
                invalidProjectIds.add(project.id())
            }
        }
        // Only configurations whose project id is in the invalid set lose their project. The set
        // merges a project that appears in several configurations.
        invalidProjectIds.mapNotNull { configurationsByProject[it] }
            .flatten()
            .forEach { it.setPredefinedProject(null) }
        val associatedCatalog: Catalog = catalog!!
        // With the mode fixed, both checks below depend only on the flags of FillMode.ALL.
        val fillMode = FillMode.ALL
        if (fillMode.fillOther) {
            DataLayerManager.instance!!.documents.attachDocuments(structures)
        }
        if (fillMode.fillConstructionData) {
            manager.structures.attachToCatalog(structures, associatedCatalog)
        }
        // Accessories and shades are filled last, with the catalog chosen above.
        manager.accessories.fillAccessories(accessories, associatedCatalog, fillMode)
        manager.shades.fillShades(shades, fillMode, true)
    }

    /** The furniture of a product reference, or null when the catalogue has none. */
    fun findFurniture(reference: String): Furniture? =
        manager.furnitures.furnituresByReferences(listOf(reference), null).firstOrNull()

    /** Immediately load full configuration **/
    fun loadConfigurationTimed(
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    ): Configuration {
        // Timestamps are cleared and the start recorded only when metrics are on, so each timed
        // load starts from an empty list.
        val timer = ConfigurationMetrics
        if (MetricsConfig.enabled) {
            timer.timestamps.clear()
            timer.record(LoadingEvent.DB_LOAD_START)
        }
        // Loads with default parts, and uses the furniture's default config as the starting point
        // when there is one.
        val configuration = buildConfiguration(furnitureId, parametricInformation, true, true)
        if (MetricsConfig.enabled) {
            timer.record(LoadingEvent.DB_LOAD_END)
        }
        return configuration
    }

    /** Loads the configuration on the computation scheduler and caches the result **/
    fun loadConfigurationFlowable(
        furnitureId: Long,
        parametricInformation: ParametricInformation?
    ): Flowable<Configuration> = Flowable.create<Configuration>(
        { subscriber ->
            try {
                // If the subscriber cancelled before the work started, nothing is emitted. Any
                // exception from the load goes to onError.
                if (!subscriber.isCancelled) {
                    subscriber.onNext(loadConfigurationTimed(furnitureId, parametricInformation))
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        },
        BackpressureStrategy.BUFFER
    ).subscribeOn(Schedulers.computation()).cache()

    /** Deterministic instance id for parts persisted without one. */
    fun computePersistedId(
        parentId: Long,
        targetInternalId: String?,
        level: Long?,
        compatibilityId: Long,
        targetId: Long,
    ): Long {
        // Hashes the five tags with the usual 31-multiplier scheme, so the same parent, target
        // string, level, compatibility id and target id always give the same id. A null
        // targetInternalId or level counts as 0. The Int part may overflow and wrap before it is
        // widened to Long.
        val firstHash = (parentId.hashCode() * 31 + (targetInternalId?.hashCode() ?: 0)) * 31 + (level?.hashCode() ?: 0)
        // targetId is truncated to Int, so target ids that differ only above 32 bits give the same
        // result. Math.abs keeps the id non-negative except for Long.MIN_VALUE, which stays
        // negative.
        return Math.abs(firstHash * 31L + (compatibilityId.hashCode() * 31 + targetId.toInt()).hashCode())
    }

    /**
     * Builds the variants of a furniture by combining the accessories and shades
     * compatible with its targets.
     */
    inner class ConfigurationVariantsBuilder {
        /** The loader that builds these variants. */
        val owner: ConfigurationLoader get() = this@ConfigurationLoader

        /** Fast load also stores the default accessories of each explored accessory. */
        var fastLoad: Boolean = false

        /**
         * Set after the initializer has run once. Later build calls on the same builder skip their
         * initializer and reuse the fields set before.
         */
        var initialized: Boolean = false
        var furnitureId: Long = 0L
        /**
         * With the defaults, accessories and shades are both left out, so each variant is a copy
         * of the base configuration.
         */
        var accessoryMode: AccessoryMode = AccessoryMode.NONE
        var loadDefaultParts: Boolean = true

        /** Negative for no limit. */
        var maxAccessoryDepth: Long = -1L
        /**
         * An empty include list accepts every reference. An exclude entry always wins, even when
         * the reference is also included.
         */
        val includedAccessoryReferences: MutableList<String> = ArrayList()
        val excludedAccessoryReferences: MutableList<String> = ArrayList()
        var shadeMode: ShadeMode = ShadeMode.NONE
        val includedShadeReferences: MutableList<String> = ArrayList()
        val excludedShadeReferences: MutableList<String> = ArrayList()

        /**
         * For example, included [A, B] and excluded [B] keep only A. With a parent accessory, a
         * candidate that fits any location in the parent's location chain is dropped as well.
         */
        fun filterAccessories(accessories: Collection<Accessory>, parentAccessory: Accessory?): List<Accessory> {
            val result = ArrayList<Accessory>()
            for (accessory in accessories) {
                val reference = accessory.internalReference()
                var keep = (includedAccessoryReferences.isEmpty() || includedAccessoryReferences.contains(reference)) &&
                    !excludedAccessoryReferences.contains(reference)
                if (keep && parentAccessory != null) {
                    // Accessories that fit on the parent chain are left out
                    val parentLocationChain = LinkedHashSet<AssemblyLocation>()
                    parentAccessory.parentLocationChain(parentLocationChain)
                    if (!accessory.allCompatibleLocations(parentLocationChain).isEmpty()) {
                        keep = false
                    }
                }
                if (keep) {
                    result.add(accessory)
                }
            }
            return result
        }

        /**
         * The initializer sets the builder's fields. The Flowable does its work on the computation
         * scheduler once it is subscribed.
         */
        fun build(initializer: ConfigurationVariantsBuilder.() -> Unit): Flowable<Configuration> {
            if (!initialized) {
                initializer(this)
                initialized = true
            }
            return Flowable.create<Configuration>(
                { emitter ->
                    try {
                        // Without accessories but with default parts, the timed load supplies a
                        // configuration with defaults. Otherwise the bare build is used, and parts
                        // come from exploration.
                        val configuration = if (!accessoryMode.includeAccessories && loadDefaultParts) {
                            loadConfigurationTimed(furnitureId, null)
                        } else {
                            buildConfiguration(furnitureId)
                        }
                        // A configuration without a structure emits nothing, but onComplete is
                        // still called.
                        if (!emitter.isCancelled && configuration.structure() != null) {
                            val configurations = ArrayList<Configuration>()
                            // The top-level call starts with empty caches, nested false and depth
                            // 0, so it also adds the shade variants.
                            exploreAccessories(
                                configurations, configuration, LinkedHashMap(), LinkedHashSet(),
                                LinkedHashMap(), false, 0L
                            )
                            // Construction data is filled once for all variants before any is
                            // emitted.
                            fillConstructionData(configurations)
                            for (variant in configurations) {
                                // Cancellation stops the emission loop; onComplete on the next
                                // line still runs.
                                if (emitter.isCancelled) {
                                    break
                                }
                                emitter.onNext(variant)
                            }
                        }
                        emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                },
                BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.computation())
        }

        /**
         * In combinatorics mode every part of every target is tried; otherwise the n-th parts
         * of all targets are stored together.
         */
        fun <T : BaseTarget, P : BasePart<*>> combine(
            configuration: Configuration,
            depth: Long,
            candidates: List<Pair2<T, MutableList<P>>>,
            autoAppliedParts: MutableMap<T, P> = LinkedHashMap(),
            combinatorics: Boolean,
            index: Int = 0,
            onLevelCompleted: ((Long) -> Unit)?,
        ) {
            // In combinatorics mode each call picks a part for candidates[index] and recurses on
            // the next index. After the last target the callback runs with depth + 1. For example,
            // targets with [a, b] and [c] give a with c and then b with c, so the callback runs
            // twice. Parts go into the same configuration object, and the explorers copy it inside
            // the callback.
            if (combinatorics) {
                // Both callers check that candidates is not empty, so index 0 is valid on the
                // first call.
                val pair = candidates[index]
                val target: T = pair.first
                val parts: List<P> = pair.second
                // A target with no parts ends this branch: nothing is stored and the callback is
                // not called.
                if (!parts.isEmpty()) {
                    var autoAppliedPart: P? = null
                    // For auto-apply targets, the part already chosen for a compatible earlier
                    // target is reused when its id is among this target's parts. That collapses
                    // the combinations to a single branch for this target.
                    if (target.autoApplyEverywhere()) {
                        val compatibleTarget = autoAppliedParts.keys.firstOrNull { existing ->
                            if (existing is AssemblyLocation && target is AssemblyLocation) {
                                existing.tags().isCompatibleWith(target.tags())
                            } else {
                                if (existing !is Zone || target !is Zone) {
                                    // Comparing a location with a zone is rejected.
                                    throw IllegalArgumentException("Cannot compare different targets.")
                                }
                                existing.matches(target.materialIds())
                            }
                        }
                        val appliedPart: P? = if (compatibleTarget != null) autoAppliedParts[compatibleTarget] else null
                        if (appliedPart != null) {
                            autoAppliedPart = parts.firstOrNull { it.id() == appliedPart.id() }
                        }
                    }
                    // The closure either recurses on the next target or, after the last one,
                    // reports that the level is complete.
                    val next = {
                        val nextIndex = index + 1
                        if (candidates.size > nextIndex) {
                            combine(configuration, depth, candidates, autoAppliedParts, combinatorics, nextIndex, onLevelCompleted)
                        } else {
                            onLevelCompleted?.invoke(depth + 1L)
                        }
                    }
                    // A reused part is stored once and is not registered for this target.
                    if (autoAppliedPart != null) {
                        configuration.storeDisplayedPart(autoAppliedPart)
                        next()
                    } else {
                        for (part in parts) {
                            configuration.storeDisplayedPart(part)
                            if (target.autoApplyEverywhere()) {
                                // The entry exists only while the deeper calls run and is removed
                                // afterwards, so sibling branches do not see it.
                                autoAppliedParts[target] = part
                            }
                            next()
                            autoAppliedParts.remove(target)
                        }
                    }
                }
            } else {
                // Without combinatorics, parts are taken position by position across all targets.
                // For example, [a, b] and [c] store a and c and call the callback, then b and call
                // it again, then stop. The callback runs as many times as the longest list is
                // long.
                var stored = true
                var position = 0
                while (stored) {
                    stored = false
                    for (pair in candidates) {
                        val parts = pair.second
                        if (parts.size > position) {
                            configuration.storeDisplayedPart(parts[position])
                            stored = true
                        }
                    }
                    if (stored && onLevelCompleted != null) {
                        onLevelCompleted(depth + 1L)
                    }
                    position++
                }
            }
        }

        /**
         * currentConfig is changed by combine and copied at each leaf. configurations collects
         * those copies, and the caches and used ids are shared across the whole recursion.
         */
        fun exploreAccessories(
            configurations: MutableList<Configuration>,
            currentConfig: Configuration,
            candidatesCache: MutableMap<PartInstance, Pair2<AssemblyLocation, MutableList<Accessory>>>,
            usedAccessoryIds: MutableSet<Long>,
            autoAppliedAccessories: MutableMap<AssemblyLocation, Accessory>,
            nested: Boolean,
            depth: Long,
        ) {
            val maxDepth = maxAccessoryDepth
            // A negative limit means unlimited. For example, a limit of 2 explores depths 0 and 1
            // and adds leaf copies at depth 2.
            if (0L > maxDepth || depth < maxDepth) {
                if (accessoryMode.includeAccessories) {
                    val candidates = ArrayList<Pair2<AssemblyLocation, MutableList<Accessory>>>()
                    val assemblyId: Long? = currentConfig.furniture().assemblyId()
                    if (assemblyId != null) {
                        // Candidates are cached by their part instance, built from depth + 1, the
                        // parent id, the location and the assembly id. The same slot is searched
                        // only once per exploration.
                        val collect = { location: AssemblyLocation, parentInstanceId: Long ->
                            val parentAccessory: Accessory? = currentConfig.accessoryForInstanceId(parentInstanceId)
                            val partInstance = PartInstance.from(
                                null,
                                PartInstance.PartLocation(
                                    depth + 1L,
                                    parentInstanceId,
                                    PartInstance.PartTarget.fromAsList(location.internalId(), null)
                                ),
                                PartInstance.PartCompatibility(assemblyId, location.id())
                            )
                            val results = candidatesCache.getOrPut(partInstance) {
                                Pair2(
                                    location,
                                    filterAccessories(
                                        manager.accessories.getAccessories(
                                            currentConfig,
                                            partInstance.location(),
                                            partInstance.compatibility(),
                                            FillMode.CONSTRUCTION_ONLY
                                        ),
                                        parentAccessory
                                    ).toMutableList()
                                )
                            }
                            if (accessoryMode == AccessoryMode.SIMPLEST) {
                                // Each accessory is only proposed once
                                results.second.removeIf { usedAccessoryIds.contains(it.id()) }
                                // In SIMPLEST mode used ids are removed from the cached list
                                // itself. An accessory proposed at one location is never proposed
                                // again at a later location or depth.
                                usedAccessoryIds.addAll(results.second.map { it.id() })
                            }
                            if (!results.second.isEmpty()) {
                                candidates.add(results)
                            }
                        }
                        // Depth 0 collects the structure's locations with parent id -1L. Deeper
                        // levels collect the locations of accessories whose level equals the
                        // current depth.
                        if (depth == 0L) {
                            for (location in currentConfig.structure()
                                .allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                                collect(location, -1L)
                            }
                        } else {
                            for (accessory in currentConfig.accessories().values) {
                                if (accessory.relationship().location().level == depth) {
                                    for (location in accessory.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                                        collect(location, accessory.relationship().id())
                                    }
                                }
                            }
                        }
                    }
                    // With nothing left to place, a copy of the current state becomes a variant.
                    if (candidates.isEmpty()) {
                        configurations.add(currentConfig.copy())
                    } else {
                        // The callback recurses with nested true, so shades are added only once,
                        // by the top-level call.
                        combine(
                            currentConfig,
                            depth,
                            candidates,
                            autoAppliedAccessories,
                            accessoryMode == AccessoryMode.COMBINATORICS,
                        ) { nextDepth ->
                            exploreAccessories(
                                configurations, currentConfig, candidatesCache, usedAccessoryIds,
                                autoAppliedAccessories, true, nextDepth
                            )
                        }
                    }
                } else {
                    configurations.add(currentConfig.copy())
                }
            } else {
                // At the depth limit, the copy gets the missing accessories when default parts are
                // on. They are computed from currentConfig but stored in the copy.
                val configuration = currentConfig.copy()
                if (loadDefaultParts) {
                    PartsUtils.missingAccessories(currentConfig, ConfigurationCreatorImpl.instance).forEach {
                        configuration.storeDisplayedPart(it)
                    }
                }
                configurations.add(configuration)
            }
            // Only the top-level call runs this, after all accessory variants exist. Every variant
            // gets its missing shades, then applyShades expands them when shades are enabled.
            if (!nested) {
                for (configuration in configurations) {
                    PartsUtils.missingShades(configuration, ConfigurationCreatorImpl.instance).forEach {
                        configuration.storeDisplayedPart(it)
                    }
                }
                if (shadeMode.includeShades) {
                    applyShades(configurations, false)
                }
            }
        }

        fun exploreShades(
            configurations: MutableList<Configuration>,
            currentConfig: Configuration,
            candidatesCache: MutableMap<PartInstance, Pair2<Zone, MutableList<Shade>>>,
            usedShadeIds: MutableSet<Long>,
            autoAppliedShades: MutableMap<Zone, Shade>,
            fillParts: Boolean,
            depth: Long,
        ) {
            // Shades are explored only at depth 0. The combine callback passes depth + 1, which
            // just records a copy.
            if (depth > 0L) {
                configurations.add(currentConfig.copy())
            } else if (shadeMode.includeShades) {
                val candidates = ArrayList<Pair2<Zone, MutableList<Shade>>>()
                val dressingId: Long? = currentConfig.furniture().dressingId()
                if (dressingId != null) {
                    val collect = { zone: Zone, parentInstanceId: Long ->
                        val partInstance = PartInstance.from(
                            null,
                            PartInstance.PartLocation(0L, parentInstanceId, PartInstance.PartTarget.from(zone.materialIds())),
                            PartInstance.PartCompatibility(dressingId, zone.id())
                        )
                        val shadesForZone = candidatesCache.getOrPut(partInstance) {
                            // applyShades passes false, so this search uses FillMode.NOTHING and
                            // leaves filling to fillConstructionData.
                            val found = manager.shades.searchShades(
                                currentConfig,
                                ShadeSearch.ShadeSearchOutput.empty(),
                                partInstance,
                                null,
                                if (fillParts) FillMode.NO_OPTIONS else FillMode.NOTHING
                            )
                            // Shade references are filtered like accessories: an empty include
                            // list accepts all, and exclusions always win.
                            Pair2(
                                zone,
                                found.filter { shade ->
                                    val reference = shade.internalReference()
                                    (includedShadeReferences.isEmpty() || includedShadeReferences.contains(reference)) &&
                                        !excludedShadeReferences.contains(reference)
                                }.toMutableList()
                            )
                        }
                        if (!shadesForZone.second.isEmpty()) {
                            candidates.add(shadesForZone)
                        }
                    }
                    if (depth == 0L) {
                        for (zone in currentConfig.structure().allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                            collect(zone, -1L)
                        }
                    } else {
                        for (accessory in currentConfig.accessories().values) {
                            for (zone in accessory.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                                collect(zone, accessory.relationship().id())
                            }
                        }
                    }
                }
                // With no shade candidates, the configuration is kept as a single copy.
                if (candidates.isEmpty()) {
                    configurations.add(currentConfig.copy())
                } else {
                    combine(
                        currentConfig,
                        depth,
                        candidates,
                        autoAppliedShades,
                        shadeMode == ShadeMode.COMBINATORICS,
                    ) { nextDepth ->
                        exploreShades(
                            configurations, currentConfig, candidatesCache, usedShadeIds,
                            autoAppliedShades, fillParts, nextDepth
                        )
                    }
                }
            } else {
                configurations.add(currentConfig.copy())
            }
        }

        /**
         * Each configuration is expanded separately with fresh caches. The caller's list is then
         * replaced in place, so build emits the shade variants.
         */
        fun applyShades(configurations: MutableList<Configuration>, fillParts: Boolean) {
            val result = ArrayList<Configuration>()
            for (configuration in configurations) {
                exploreShades(result, configuration, LinkedHashMap(), LinkedHashSet(), LinkedHashMap(), fillParts, 0L)
            }
            configurations.clear()
            configurations.addAll(result)
        }
    }

    /**
     * Thrown when a stored configuration's furniture cannot be found; loadConfigurationById turns
     * it into a null result.
     */
    class ConfigurationException(detailMessage: String) : Exception(detailMessage)

    /**
     * Only NONE turns accessories off. combine receives combinatorics only for COMBINATORICS, and
     * SIMPLEST also removes already proposed accessories. ALL_LOCATIONS thus takes the
     * position-round path without that removal.
     */
    enum class AccessoryMode(val includeAccessories: Boolean = true) {
        ALL_LOCATIONS,
        COMBINATORICS,
        SIMPLEST,
        NONE(false),
    }

    /**
     * Only NONE turns shades off. SIMPLEST takes the position-round path of combine, like any mode
     * other than COMBINATORICS.
     */
    enum class ShadeMode(val includeShades: Boolean = true) {
        COMBINATORICS,
        SIMPLEST,
        NONE(false),
    }
}
