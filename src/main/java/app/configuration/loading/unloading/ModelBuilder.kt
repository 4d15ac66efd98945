/*
 * Turns configurations, accessories and shades into preloaded 3D models for a scene. buildScene is
 * the entry point: it runs collectConfigurations, collectAccessories and collectShades once for
 * plain models and once for parametric ones, each time with its own factory, and hands both lists
 * and the extra documents to a PreloadSet. Each collector has a factory create a model, fills its
 * fields through fillInstanceData, setBoundingVectors and setModifiableTargets, and then lets the
 * factory finish it. createModel and createModelWithParams choose the files a part's model is
 * loaded from. Marker and axis defaults are cached in the shared AxisDefaults object on first use.
 */
package app.configuration.loading.unloading

import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import app.common.CommonUtils
import app.common.Pair2
import app.common.function.Mapper
import app.configurator2.AxisDefaults
import app.controller2.AppController
import app.data.cached.DataLayerManager
import app.datalayer.cached.DocumentRepository
import app.documents.files.DocumentFiles
import app.documents.files.DownloadTarget
import d.a.a.b.g.geometry.Vector32
import d.a.a.b.g.geometry.SurfaceType
import app.furniture.FurnitureObj
import app.project.edit.PreloadSet
import app.project.edit.PreloadedModel
import app.render.model.Model3DNode
import app.view.overlay.PhysicsMode
import java.io.File
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Builds [Model3D] instances and all their data from server objects.
 */
internal object ModelBuilder {
    /**
     * Factory for accessory and shade models. The collectors call create first, fill the returned
     * model's fields, and then pass it to finish; the value finish returns is what ends up in
     * their result list.
     */
    interface PartInstanceFactory<T : PreloadedModel<*>> {
        /**
         * Both collectors pass the part's toString as instanceId.
         */
        fun create(part: FurniturePart, instanceId: String): T
        /**
         * Receives the model with its fields filled in, along with the configuration the part
         * belongs to.
         */
        fun finish(model: T, configuration: Configuration): T
    }

    /**
     * Factory for the item that stands for a whole configuration. collectConfigurations calls
     * createStructureItem, fills the model, and then calls attachConfiguration, whose return value
     * becomes the list element.
     */
    interface StructureInstanceFactory<T : PreloadedModel<*>> {
        /**
         * name is the string form of the configuration's furniture.
         */
        fun createStructureItem(structure: Structure, name: String): T
        fun attachConfiguration(modelPreLoad: T, configuration: Configuration): T
    }

    /**
     * Accepts documents that are downloaded or flagged as downloaded in the document repository.
     */
    object DocumentFilter : Mapper<Document, Boolean> {
        /**
         * A document missing from the downloaded cache counts as not downloaded.
         */
        override fun call(f: Document): Boolean = f
            .let { document ->
                val repository: DocumentRepository = DataLayerManager.instance!!.documents
                // The !! on DataLayerManager.instance runs on every call, even for downloaded
                // documents, so the call throws when the data layer is unset. isDownloaded is
                // checked first, so the cache is read only for documents that are not downloaded.
                document.isDownloaded() ||
                        (repository.documentCache.get2(document.dbId()) ?: false)
            }
    }

    /**
     * Groups the documents that pass DocumentFilter by file type and queues every grouped file for
     * preloading. It then builds a Model3D from the chosen model and anchor files. The model type
     * must be accessory, furniture or shade.
     */
    fun createModel(
        document: List<Document>,
        modelType: ModelType,
        instanceId: String
    ): PreloadedModel<Model3D<File>> {
        // The result maps a file-type name to its download targets; only the model and anchor
        // groups are read here by name.
        val uniqueModelFiles =
            DocumentFiles.groupByType(DocumentFilter, document, *DocumentFiles.fileTypes)
        // Every grouped file is preloaded, including groups other than model and anchor.
        val cerealModels = ArrayList<DownloadTarget>().also {
            uniqueModelFiles.values.forEach { documentList -> it.addAll(documentList) }
        }
        // When there are several model files, selectFile picks a single one. The anchor file is
        // chosen the same way.
        val modelFile = selectFile(uniqueModelFiles["model"])
        return PreloadedModel(
            Model3D<File>(
                modelFile,
                selectFile(uniqueModelFiles["anchor"]),
                modelFile?.path.toString(),
                when (modelType) {
                    // Any other ModelType throws IllegalArgumentException after the grouping, so
                    // no model is returned and nothing is preloaded.
                    ModelType.accessory -> Model3D.Type.accessory
                    ModelType.furniture -> Model3D.Type.furniture
                    ModelType.shade -> Model3D.Type.shade
                    else -> throw IllegalArgumentException(
                        "Unsuported model type : $modelType")
                },
                instanceId
            ),
            cerealModels
        )
    }

    /**
     * Handles files the same way as createModel, but builds a Model3DNode whose items are the
     * files of the param group. Those files are also in the preload list, since every group is.
     */
    fun createModelWithParams(
        document: List<Document>,
        modelType: ModelType,
        instanceId: String
    ): PreloadedModel<Model3DNode<File>> {
        val uniqueModelFiles =
            DocumentFiles.groupByType(DocumentFilter, document, *DocumentFiles.fileTypes)
        val cerealModels = ArrayList<DownloadTarget>().also {
            uniqueModelFiles.values.forEach { documentList -> it.addAll(documentList) }
        }
        val modelFile = selectFile(uniqueModelFiles["model"])
        // Model3DNode gets the same constructor arguments that Model3D gets in createModel; only
        // the apply block that sets items differs.
        return PreloadedModel(
            Model3DNode<File>(
                modelFile,
                selectFile(uniqueModelFiles["anchor"]),
                modelFile?.path.toString(),
                when (modelType) {
                    ModelType.accessory -> Model3D.Type.accessory
                    ModelType.furniture -> Model3D.Type.furniture
                    ModelType.shade -> Model3D.Type.shade
                    else -> throw IllegalArgumentException(
                        "Unsuported model type : $modelType")
                },
                instanceId
            ).apply {
                // Without a "param" group, params is an empty array rather than null.
                items = Array.with(*(uniqueModelFiles["param"]?.map {
                    // Param files keep the order of their group list.
                    it.file
                } ?: listOf()).toTypedArray())
            },
            cerealModels
        )
    }

    /**
     * Fills the identity, placement and interaction fields of an already created model from a part
     * instance. It then returns the same receiver so the call chains. Both collectors call it
     * right after create.
     */
    fun <T : PreloadedModel<out Model3D<File>>> T.fillInstanceData(
        instance: PartInstance,
        state: InstanceState?,
        configuration: Configuration
    ): T {
        // Parts outside of any container are the root of their instance
        val isRoot = instance.compatibility().containerId <= 0L
        model.apply {
            // containerId values of zero or less, including negative ones, make the instance a
            // root.
            root = isRoot
            // The scene finds the part's furniture by the configuration's instance id
            parentId = configuration.instanceId()
            // The anchor name comes from the first target of the instance's location, converted to
            // its 3D form.
            description = instance.location().firstTargetAsAnchor().targetFor3D()
            // collectShades overwrites this right afterwards with the location's parent id.
            groupId = instance.id()
            // The support it attaches to belongs to the part it sits on (-1, the structure)
            ownerId = instance.location().parentId
            // Accessories pass a null state, so their transparency, selectability and draggability
            // keep the model's defaults.
            if (state != null) {
                // An opaque state gives transparent false, and a non-opaque one gives true.
                transparent = !state.isOpaque()
                // Only root instances can be selected or dragged. Parts inside a container move
                // with it.
                selectable = isRoot
                movable = isRoot
            }
        }
        return this
    }

    fun selectFile(downloadTargets: List<DownloadTarget>?): File? {
        // A missing group and an empty group both give no file, so the model path becomes the
        // string "null".
        downloadTargets ?: return null
        if (downloadTargets.isEmpty())
            return null
        // A single target is returned as is, without looking at its sortRank.
        if (downloadTargets.size == 1)
            return downloadTargets.first().file
        // With several candidates, the one with the lowest sortRank wins. On a tie, minByOrNull
        // keeps the first in list order. For ranks 3, 1, 1 the second entry is chosen.
        return downloadTargets.minByOrNull { it.sortRank }?.file
    }

    /**
     * Builds one model per accessory, grouped by configuration in the map's iteration order. For
     * each accessory, the factory creates the model, fillInstanceData sets its identity with a
     * null state, the fields below are set, and finish produces the list element.
     */
    fun <T : PreloadedModel<out Model3D<File>>> collectAccessories(
        assemblyAccessories: Map<Configuration, List<Accessory>>,
        modelMapper: PartInstanceFactory<T>
    ): List<T> {
        return mutableListOf<T>().apply {
            assemblyAccessories.forEach { (configuration, accessories) ->
                val usesFloorLayout = FloorLayout.usesFloorLayoutGeneration(configuration)
                PartsUtils.sortAccessories(accessories)
                accessories.forEach { accessory ->
                    val instance = modelMapper.create(accessory, instanceId = accessory.toString())
                        .fillInstanceData(
                            accessory.relationship(),
                            null,
                            configuration
                        )
                    instance.model.apply {
                        // Size and origin come from the accessory's volume-checker dimensions and
                        // offset.
                        setBoundingVectors(
                            accessory.volumeCheckerData().dimensions(),
                            accessory.volumeCheckerData().offset()
                        )
                        // The accessory itself is the Modifiable here, so its own overridable
                        // targets fill accessoriesIntoIds and zones.
                        setModifiableTargets(configuration, accessory)
                        position.set(
                            accessory.x().toFloat(),
                            accessory.y().toFloat(),
                            accessory.z().toFloat()
                        )

                        // This amounts to "the furniture is not modular, or the accessory is
                        // modular".
                        canBeLeveized =
                            !configuration.furniture().isModular ||
                                    (configuration.furniture().isModular && accessory.isModular)
                        // usesFloorLayout is computed once per configuration before the loop, so
                        // either every accessory of that configuration is a level foot or none is.
                        isLevelFoot = usesFloorLayout
                        // A null classifier maps to UNDEFINED. Any string other than seat, foot or
                        // armrest throws and aborts the whole collection.
                        renderState = when (accessory.classifier) {
                            "seat" -> FurnitureObj.FurnitureType.SEAT
                            "foot" -> FurnitureObj.FurnitureType.FOOT
                            "armrest" -> FurnitureObj.FurnitureType.ARMREST
                            null -> FurnitureObj.FurnitureType.UNDEFINED
                            else -> throw IllegalArgumentException(
                                "Unsuported accessoryClassifier : ${accessory.classifier}")
                        }
                        // isModular here is the accessory's own flag, separate from the
                        // furniture-level check behind canBeLeveized.
                        isModular = accessory.isModular
                        // isDefault mirrors the accessory's isEmpty flag.
                        isDefault = accessory.isEmpty
                        // Without a parent location, the removable, rotatable, rotation-parent and
                        // shade flags keep their defaults.
                        accessory.parentLocation()?.let {
                            canDelete = it.isRemovable()
                            freelyRotatable = it.isRotatable()
                            isRotationParent = it.allowParentRotation()
                            canShade = it.allowShadePanel()
                        }

                        accessory.transformations().let {
                            Model3D.Pose(
                                Vector3(it.position.x, it.position.y, it.position.z),
                                Quaternion(it.color.r, it.color.g, it.color.b, it.color.a)
                            )
                        }.let {
                            // An identity transformation is not stored
                            if (!it.position.isZero || !it.rotation.isIdentity)
                                // When the transformation is the identity, pose keeps whatever
                                // value the factory gave the model.
                                pose = it
                        }
                    }
                    // finish runs only after every model field above has been set, so the factory
                    // sees the completed model.
                    add(modelMapper.finish(instance, configuration))
                }
            }
        }
    }

    /**
     * Builds one model per shade, grouped by configuration in map iteration order. Each shade is
     * paired with the InstanceState that sets its transparency, selectability and draggability
     * through fillInstanceData. The result is a MutableList of the values finish returns.
     */
    fun <T : PreloadedModel<out Model3D<File>>> collectShades(
        assemblyShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        modelMapper: PartInstanceFactory<T>
    ) = mutableListOf<T>().also { models ->
        assemblyShades.forEach { (configuration, shades) ->
            shades.forEach { pair ->
                val shade = pair.first
                val state = pair.second
                // The shade's toString serves as its instance id.
                val instance = modelMapper.create(shade, instanceId = shade.toString())
                val relationship = shade.relationship()
                // fillInstanceData returns the same instance, so .model here is the model the
                // factory created, and the tags and groupId below are set on it.
                instance.fillInstanceData(relationship, state, configuration)
                    .model
                    .apply {
                        val targets =
                            relationship.location().targetsForCompatibility
                        // The compatibility targets become the spline names the shade can attach
                        // to.
                        tags = arrayListOf(*CommonUtils.toStringArray(targets))
                        // The shade dresses the part it sits on (-1, the structure, is the
                        // furniture itself)
                        groupId = relationship.location().parentId
                    }
                // finish's return value is what gets listed, while the opacity written on the next
                // statement goes to the model of the original instance.
                models.add(modelMapper.finish(instance, configuration))
                // The rotation offset is set on the instance after finish has run and after the
                // model was added to the list.
                instance.model.opacity = configuration.rotationOffset(shade)
            }
        }
    }

    /**
     * Builds one structure item per configuration, in list order. For each one, the pose is
     * derived first, the factory creates the item named after the furniture, the model's fields
     * are filled in, and attachConfiguration's result becomes the list element. An unmapped
     * orientation, measurement system or collision status throws and abandons the whole list.
     */
    fun <T : PreloadedModel<out Model3D<File>>> collectConfigurations(
        configurations: List<Configuration>,
        createTransformationGuizmos: Boolean,
        intanceFactory: StructureInstanceFactory<T>
    ): List<T> {
        return configurations.map { configuration ->
            configuration.transformations().let {
                Model3D.Pose(
                    Vector3(it.position.x, it.position.y, it.position.z),
                    Quaternion(it.color.r, it.color.g, it.color.b, it.color.a)
                )
            }.let {
                // A non-room configuration with an identity transformation gets a null
                // transformation when gizmos are requested. Rooms, or builds without gizmos, keep
                // the identity transformation as is.
                if (!configuration.isRoom &&
                    createTransformationGuizmos &&
                    it.position.isZero &&
                    it.rotation.isIdentity
                ) null
                else it
            }.let { transform ->
                configuration.furniture().run { toString() }.let {
                    // The item's name is the string form of the configuration's furniture.
                    intanceFactory.createStructureItem(configuration.structure(), it)
                }.also { instance ->
                    instance.model.apply {
                        isRoom = configuration.structure().isRoom
                        // This is the same instance id that fillInstanceData stores as parentId on
                        // the configuration's accessories and shades, which ties those parts to
                        // this item.
                        groupId = configuration.instanceId()
                        // This may be null, for example for a non-room configuration at the origin
                        // with no rotation when gizmos are requested.
                        pose = transform
                        // Six surface types map one to one; any other support value throws
                        // IllegalArgumentException.
                        orientation = when (configuration.structure().support()) {
                            SurfaceType.floor -> Model3D.Orientation.floor
                            SurfaceType.wall -> Model3D.Orientation.wall
                            SurfaceType.ceiling -> Model3D.Orientation.ceiling
                            SurfaceType.floor_and_wall -> Model3D.Orientation.floor_and_wall
                            SurfaceType.wall_or_ceiling -> Model3D.Orientation.wall_or_ceiling
                            SurfaceType.floor_or_wall_or_ceiling -> Model3D.Orientation.floor_or_wall_or_ceiling
                            else -> throw IllegalArgumentException(
                                "Unsuported orientation : ${
                                    configuration.structure().support()
                                }")
                        }
                        // The transformation flags, shelf status and shelf need are copied
                        // straight from the structure.
                        transformationFlags =
                            configuration.structure().transformationFlag()
                        isShelf = configuration.structure().isShelf()
                        needShelf = configuration.structure().needsShelf()

                        // Missing coordinates, overall sizes and excess values all fall back to
                        // zero.
                        position.set(
                            (configuration.furniture().x ?: BigDecimal.ZERO).toFloat(),
                            (configuration.furniture().y ?: BigDecimal.ZERO).toFloat(),
                            (configuration.furniture().z ?: BigDecimal.ZERO).toFloat()
                        )
                        // globalBounds takes the overall sizes in x, y, z order.
                        globalBounds.set(
                            (configuration.furniture().xOverall ?: BigDecimal.ZERO)
                                .toFloat(),
                            (configuration.furniture().yOverall ?: BigDecimal.ZERO)
                                .toFloat(),
                            (configuration.furniture().zOverall ?: BigDecimal.ZERO)
                                .toFloat()
                        )
                        // roundingsValues takes the left, front and up excess, in that order, as
                        // its three components.
                        roundingsValues.set(
                            (configuration.furniture().leftExcess ?: BigDecimal.ZERO)
                                .toFloat(),
                            (configuration.furniture().frontExcess ?: BigDecimal.ZERO)
                                .toFloat(),
                            (configuration.furniture().upExcess ?: BigDecimal.ZERO)
                                .toFloat())
                        longPressConfiguration =
                            configuration.furniture().isLongPressConfigurationEnabled()
                        // Modular furniture uses the modular POI view config; everything else,
                        // including configurations without furniture, uses the default one.
                        uiConfig =
                            if (configuration.hasFurniture() && configuration.furniture().isModular) AppController.modularToolbar.value
                            else AppController.defaultToolbar.value

                        // Marker and axis defaults are read once from the settings and cached
                        if (AxisDefaults.markerCenter == null)
                            // AxisDefaults is shared across calls. The first configuration built
                            // fills each value from the app implementation, and every later one,
                            // in this buildScene or a later one, reuses it.
                            AxisDefaults.markerCenter = AppController.getAppImplementation().markerCenter
                        // If the app implementation returns null, the cached value stays null and
                        // this !! throws.
                        val defaultMarkerCenter = AxisDefaults.markerCenter!!
                        if (AxisDefaults.xAxisPosition == null)
                            AxisDefaults.xAxisPosition = AppController.getAppImplementation().axisPositionSide
                        val defaultAxisPositionX = AxisDefaults.xAxisPosition!!
                        if (AxisDefaults.yAxisPosition == null)
                            AxisDefaults.yAxisPosition = AppController.getAppImplementation().axisPositionTop
                        val defaultAxisPositionY = AxisDefaults.yAxisPosition!!
                        if (AxisDefaults.zAxisPosition == null)
                            AxisDefaults.zAxisPosition = AppController.getAppImplementation().axisPositionFront
                        val defaultAxisPositionZ = AxisDefaults.zAxisPosition!!
                        if (AxisDefaults.origin == null)
                            AxisDefaults.origin = AppController.getAppImplementation().cameraTarget
                        // The cached origin is read from cameraTarget, and it is the value scale
                        // receives below.
                        val defaultScale = AxisDefaults.origin!!
                        markerCenter = defaultMarkerCenter
                        xAxis = defaultAxisPositionX
                        yAxis = defaultAxisPositionY
                        zAxis = defaultAxisPositionZ
                        scale = defaultScale

                        // Any measurement system other than metric or imperial throws, aborting
                        // the build of all configurations in the list.
                        unit = when (configuration.requireCatalog()
                            .measurementSystem()) {
                            MeasurementSystem.METRIC -> Model3D.DimensionUnit.METRIC
                            MeasurementSystem.IMPERIAL -> Model3D.DimensionUnit.IMPERIAL
                            else -> throw IllegalArgumentException(
                                "Unsuported measurement system !")
                        }
                        // An unknown collision status throws rather than defaulting to no physics.
                        physicType = when (configuration.furniture().collisionStatus()) {
                            CollisionStatus.NO_COLLISION -> PhysicsMode.NO_PHYSIC
                            CollisionStatus.BOX -> PhysicsMode.BOX_COLLISION
                            CollisionStatus.CONVEX -> PhysicsMode.HULL_COLLISION
                            else -> throw IllegalArgumentException(
                                "Unrecognized collision status : ${configuration.furniture().collisionStatus()}")
                        }
                        // This when has no else branch, so adding a FurnitureClassifier value
                        // without a mapping here stops the code from compiling.
                        renderState = when (configuration.furniture().classifier) {
                            FurnitureClassifier.DEFAULT -> FurnitureObj.FurnitureType.UNDEFINED
                            FurnitureClassifier.ARMCHAIR -> FurnitureObj.FurnitureType.ARMCHAIR
                            FurnitureClassifier.CARPET -> FurnitureObj.FurnitureType.CARPET
                            FurnitureClassifier.CHAIR -> FurnitureObj.FurnitureType.CHAIR
                            FurnitureClassifier.PARQUET -> FurnitureObj.FurnitureType.PARQUET
                            FurnitureClassifier.ROOLS -> FurnitureObj.FurnitureType.ROOLS
                            FurnitureClassifier.SOFA -> FurnitureObj.FurnitureType.SOFA
                            FurnitureClassifier.TABLE -> FurnitureObj.FurnitureType.TABLE
                            FurnitureClassifier.TILES -> FurnitureObj.FurnitureType.TILES
                        }
                        // Marker taps are forwarded only when the banner recap is off and the
                        // configuration is not handled by in-app configuration.
                        shouldForwardMarkerTap =
                            !(ModelConfiguration.isConfiguratorBannerRecapEnabled ||
                                    (ModelConfiguration.isConfiguratorInAppConfigEnabled &&
                                            configuration.isCompatibleWithInAppConfig()))
                        // This is the same check that sets isLevelFoot on this configuration's
                        // accessories.
                        usesFloorLayoutGeneration = FloorLayout.usesFloorLayoutGeneration(configuration)
                        // Configurations are never level feet. Only accessories take this flag,
                        // from the floor layout.
                        isLevelFoot = false
                        isModular = configuration.furniture().isModular
                        // Bounds come from the furniture's volume-checker workspace and its
                        // offset, whereas accessories use their own volume-checker dimensions.
                        setBoundingVectors(
                            configuration.furniture().volumeCheckerWorkspace().workspace(),
                            configuration.furniture().volumeCheckerWorkspace().offset()
                        )
                        // The structure supplies the overridable targets for the configuration
                        // itself.
                        setModifiableTargets(configuration, configuration.structure())
                    }
                }.let {
                    // Whatever attachConfiguration returns becomes the list element, even if it is
                    // not the object createStructureItem made.
                    intanceFactory.attachConfiguration(it, configuration)
                }
            }
        }
    }

    /**
     * Copies the components into the model's existing size and origin vectors: size from dimension
     * and origin from offset.
     */
    fun Model3D<*>.setBoundingVectors(dimension: Vector32, offset: Vector32) {
        size.set(dimension.x, dimension.y, dimension.z)
        origin.set(offset.x, offset.y, offset.z)
    }

    /**
     * Sets accessoriesIntoIds to the internal ids of the accessory targets and zones to the
     * material ids of the shade targets of the given Modifiable, which is the structure for a
     * configuration and the accessory itself for an accessory.
     */
    fun <T : Model3D<File>> T.setModifiableTargets(
        configuration: Configuration,
        modifiable: Modifiable
    ) {
        // In in-app configuration mode without POIs, empty lists are assigned, so no accessory or
        // shade target is offered. Otherwise a list is null when the furniture has no assembly id
        // (accessories) or no dressing id (shades). Empty and null are therefore distinct states.
        if (ModelConfiguration.isConfiguratorInAppConfigEnabled &&
            configuration.isCompatibleWithInAppConfig() &&
            !ModelConfiguration.isConfiguratorInAppPoiEnabled
        ) {
            accessoriesIntoIds = ArrayList()
            zones = ArrayList()
        } else {
            val accessoryIds = if (configuration.furniture().assemblyId() != null)
                // Each accessory target is cast to AssemblyLocation. A target of another type
                // throws ClassCastException.
                ArrayList(modifiable.overridableTargets<BaseTarget>(Modifiable.ModifiableType.ACCESSORIES)
                    .map { (it as AssemblyLocation).internalId() }) else null
            val shadeIds = if (configuration.furniture().dressingId() != null)
                // Each shade target is cast to Zone, and the material ids of all zones are
                // flattened into one list.
                ArrayList(modifiable.overridableTargets<BaseTarget>(Modifiable.ModifiableType.SHADES)
                    .flatMap { (it as Zone).materialIds() }) else null
            // Both fields are assigned in every branch, so each call replaces any earlier lists,
            // with null where that is the outcome.
            accessoriesIntoIds = accessoryIds
            zones = shadeIds
        }
    }

    /**
     * Builds the scene of a single configuration, its parts going to the parametric
     * or to the model maps depending on the configuration.
     */
    internal fun createSingleScene(
        configuration: Configuration,
        accessories: List<Accessory>,
        shades: List<Pair2<Shade, InstanceState>>
    ): PreloadSet {
        // Four maps are built but only two receive an entry, so the other two stay empty and their
        // collectors produce nothing.
        val modelAccessories = mutableMapOf<Configuration, List<Accessory>>()
        val parametricAccessories = mutableMapOf<Configuration, List<Accessory>>()
        val modelShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        val parametricShades =
            mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        // A single scene puts its parts either all in the parametric maps or all in the model
        // maps. The configuration lists passed below are empty, so only accessories and shades are
        // built, without gizmos.
        if (configuration.isParametric) {
            parametricAccessories[configuration] = accessories
            parametricShades[configuration] = shades
        } else {
            modelAccessories[configuration] = accessories
            modelShades[configuration] = shades
        }
        return buildScene(
            emptyList(),
            modelAccessories,
            modelShades,
            emptyList(),
            parametricAccessories,
            parametricShades,
            emptyList(),
            false
        )
    }

    /**
     * Builds the preload set for a scene. Plain configurations, accessories and shades go through
     * FurnitureModelLoader and ModelResolver, and parametric ones through ParametricModelLoader
     * and ReadyModelResolver. createTransformationGuizmos affects only the configurations;
     * accessories and shades do not receive it.
     */
    fun buildScene(
        modelConfigurations: List<Configuration>,
        modelAccessories: Map<Configuration, List<Accessory>>,
        modelShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        parametricConfigurations: List<Configuration>,
        parametricAccessories: Map<Configuration, List<Accessory>>,
        parametricShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        extraDocuments: List<Document> = emptyList(),
        createTransformationGuizmos: Boolean
    ): PreloadSet {
        // In each list, models are added in this order: configurations, then accessories, then
        // shades.
        return PreloadSet().apply {
            // This list accepts preloaded models of any kind, while the parametric list below
            // requires Model3DNode models, so the parametric factories must produce those.
            val models = mutableListOf<PreloadedModel<*>>().also {
                it.addAll(collectConfigurations(
                    modelConfigurations,
                    createTransformationGuizmos,
                    FurnitureModelLoader()
                ))
                // Plain models and parametric models use different factories for the same kind of
                // part, so parts must go to the matching map.
                it.addAll(collectAccessories(modelAccessories, ModelResolver()))
                it.addAll(collectShades(modelShades, ModelResolver()))
            }
            val parametric = mutableListOf<PreloadedModel<out Model3DNode<File>>>().also {
                it.addAll(collectConfigurations(
                    parametricConfigurations,
                    createTransformationGuizmos,
                    ParametricModelLoader()
                ))
                // Accessories and shades each get their own ReadyModelResolver instance, as the
                // plain path does with ModelResolver.
                it.addAll(collectAccessories(parametricAccessories, ReadyModelResolver()))
                it.addAll(collectShades(parametricShades, ReadyModelResolver()))
            }
            // Both lists and the extra documents are handed to the preload set together.
            load(models, parametric, extraDocuments)
        }
    }
}
