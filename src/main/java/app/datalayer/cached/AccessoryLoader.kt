/*
 * Reads Accessory objects from catalog part-search queries and then fills in their related data.
 * getAccessory reads a single row, while loadAccessories reads every matching row through a
 * CursorListBuilder, either returning a list or pushing each accessory to an RxJava emitter. Every
 * row goes through readAccessory, which relies on a fixed column order. FillMode flags decide
 * which extra data fillAccessories loads: documents, option items and target overrides, then
 * construction data, then options.
 */
package app.datalayer.cached

import app.catalog.view.action.PartSearchActions
import app.configurator3.queryAccessories
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.targets.loader.CursorListBuilder
import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.enums.typing.AccessoryClassifier
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Accessory.AccessoryTempData
import com.talrerel.osmose.core.model.objects.server.AssemblyMaleLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog

class AccessoryLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {
    /**
     * Both query paths call the queryAccessories extension on the part-search actions of the
     * storage's catalog view.
     */
    fun createAccessoryQuery(): PartSearchActions {
        return manager.storage.catalogView().partSearchActions()
    }

    fun getAccessory(
        target: Configuration,
        id: Long? = null,
        reference: String? = null,
        configChoice: String? = null,
        partId: Long? = null,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility
    ): Accessory? {
        // At least one of id, reference or configChoice must be set; partId alone is not enough.
        if (id == null && reference == null && configChoice == null) {
            throw IllegalArgumentException("Accessory should be identified at least by id, reference or config choice !")
        } else {
            val loader = createAccessoryQuery()
            return loader.queryAccessories(
                id,
                reference,
                configChoice,
                target,
                partLocation,
                partCompatibility,
                catalogSorting = target.requireCatalog().sorting().accessories
            ).use { cursor ->
                return if (cursor.moveToNext()) {
                    // Only the first row is read and any others are ignored; the return leaves
                    // getAccessory from inside use, after the cursor is closed.
                    this.readAccessory(
                        cursor, target, partId, partLocation.level,
                        partLocation.firstTargetAsAnchor().suffix(), AccessoryTempData()
                    )
                } else null
            }
        }
    }

    /**
     * Columns 0 to 31 must come in this exact order. loadAccessories passes the same accessoryData
     * for every row, so each call overwrites all the fields it sets.
     */
    fun readAccessory(
        cursor: DbRow,
        target: Configuration,
        partId: Long?,
        level: Long,
        anchorSuffix: String?,
        accessoryData: AccessoryTempData
    ): Accessory {
        accessoryData.id = cursor.getLong(0)
        accessoryData.name = cursor.getString(1)
        accessoryData.description = cursor.getString(2)
        accessoryData.categoriesAsString = cursor.getStringOrNull(3)
        accessoryData.price = cursor.getBigDecimalOrNull(4)
        accessoryData.ecotax = cursor.getBigDecimal(5)
        accessoryData.catalogId = cursor.getLong(6)
        accessoryData.reference = cursor.getString(7)
        accessoryData.internalReference = cursor.getString(8)
        accessoryData.surface = cursor.getBigDecimalOrZero(9)
        accessoryData.shadeOpacityStyle = ShadeOpacityStyle.fromValue(cursor.getString(10))
        accessoryData.shadeRotationStyle = ShadeRotationStyle.fromValue(cursor.getString(11))
        accessoryData.hasIncrementalAnchorId= cursor.getBoolean(12)
        accessoryData.x = cursor.getBigDecimalOrZero(13)
        accessoryData.y = cursor.getBigDecimalOrZero(14)
        accessoryData.z = cursor.getBigDecimalOrZero(15)
        accessoryData.volumeCheckerTempData.sizeX = cursor.getBigDecimalOrZero(16)
        accessoryData.volumeCheckerTempData.sizeY = cursor.getBigDecimalOrZero(17)
        accessoryData.volumeCheckerTempData.sizeZ = cursor.getBigDecimalOrZero(18)
        accessoryData.volumeCheckerTempData.offsetX = cursor.getBigDecimalOrZero(19)
        accessoryData.volumeCheckerTempData.offsetY = cursor.getBigDecimalOrZero(20)
        accessoryData.volumeCheckerTempData.offsetZ = cursor.getBigDecimalOrZero(21)
        accessoryData.position = cursor.getLong(22)
        accessoryData.family = cursor.getStringOrNull(23)
        accessoryData.classifier = AccessoryClassifier.fromValue(cursor.getStringOrNull(24))
        accessoryData.isModular = cursor.getBoolean(25)
        accessoryData.configChoice = cursor.getStringOrNull(26)
        accessoryData.isEmpty = cursor.getBoolean(27)
        accessoryData.isBusinessItem = cursor.getBoolean(28)
        // Column 29 gives the location value, column 31 the target string, which is combined with
        // the anchor suffix, and level comes from the caller.
        val partLocation = PartInstance.PartLocation(
            level,
            cursor.getLong(29),
            PartInstance.PartTarget.fromAsList(cursor.getStringOrNull(31), anchorSuffix)
        )
        // Throws NullPointerException when the target's furniture has no assembly id.
        val kitId = target.furniture().assemblyId()!!
        val compatibility = PartInstance.PartCompatibility(kitId, cursor.getLong(30))
        accessoryData.relationship = PartInstance.from(partId, partLocation, compatibility)
        val accessory = Accessory(accessoryData)
        accessory.linkTo(target)
        return accessory
    }

    /**
     * Zones and assembly locations are loaded first. Then only accessories that are not yet
     * construction-ready are grouped by the second value of fileableInfo. For example, A and B
     * with 7 and C with 9 give {7: [A, B], 9: [C]}.
     */
    fun fillConstructionData(accessories: Collection<Accessory>, associatedCatalog: Catalog) {
        manager.zones.loadZones(accessories, associatedCatalog)
        manager.assemblyLocations.loadAssemblyLocations(accessories, associatedCatalog)

        val accessoryByAssemblyLocationId = accessories.filterNot(Accessory::isConstructionDataReady).map { accessory: Accessory ->
            accessory.fileableInfo.second to accessory
        }.groupBy(
            { it.first },
            { it.second }
        )
        // The link fetch is skipped when every accessory is already ready.
        if (accessoryByAssemblyLocationId.isNotEmpty()) {
            val maleLocationLinks = manager.assemblyLocations.manager.storage.catalogView().projectSearchFetcher().fetch(
                "accessory",
                accessoryByAssemblyLocationId.keys
            )
            maleLocationLinks.use {
                links ->
                while (links.moveToNext()) {
                    // Column 2 of a link row is matched against the group keys, and rows whose
                    // value has no group are skipped.
                    val itemsWithThisSurfaceId = accessoryByAssemblyLocationId[links.getLong(2)]
                    if (itemsWithThisSurfaceId != null) {
                        // One male location instance is shared by every accessory of this group
                        val maleLocation = AssemblyMaleLocation(
                            links.getLong(0),
                            AssemblyTags.tagsFromString(links.getString(1))
                        )
                        itemsWithThisSurfaceId.forEach {
                            accessory ->
                            accessory.maleLocations.add(maleLocation)
                        }
                    }
                }
            }
        }
        // Every accessory is marked, including those already ready, so a later call leaves them
        // out of the grouping step.
        for (accessory in accessories) {
            accessory.setConstructionDataReady()
        }
    }

    fun fillAccessories(
        accessories: Collection<Accessory>,
        associatedCatalog: Catalog,
        fillMode: FillMode
    ) {
        // The three flags are independent. When several are set, the steps run in this order.
        if (fillMode.fillOther) {
            manager.documents.attachDocuments(accessories)
            manager.optionItems.linkOptionItems(OptionItemLinker.LinkType.ACCESSORY, accessories)
            // The cast throws ClassCastException if the layer registered for TARGET_OVERRIDES is
            // not a TargetOverrideLoader.
            val targetOverrideLoader = manager.getDataLayer(DataLayerManager.DataLayerType.TARGET_OVERRIDES) as TargetOverrideLoader
            // Accessories are grouped by their id to build the mapping.
            targetOverrideLoader.applyTargetOverrides(furnitures = false, mapping = accessories.groupBy(
                BasePart<*>::id))
        }
        if (fillMode.fillConstructionData) {
            fillConstructionData(accessories, associatedCatalog)
        }
        if (fillMode.fillOptions) {
            manager.options.loadOptions(accessories)
        }
    }

    /**
     * When emitter is non-null, the results go to the subscriber, the returned list stays empty,
     * and errors are reported through onError. When emitter is null, the list is returned and
     * errors are rethrown.
     */
    fun loadAccessories(
        target: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        fillMode: FillMode,
        emitter: io.reactivex.rxjava3.core.FlowableEmitter<in Accessory>?
    ): List<Accessory> {
        var accessories: List<Accessory> = listOf()
        val loader = createAccessoryQuery()
        loader.queryAccessories(
            target = target,
            partLocation = location, partCompatibility = compatibility, catalogSorting = target.requireCatalog().sorting().accessories
        ).use { cursor ->
            try {
                // One temporary data object is shared by every row the extractor reads.
                val accessoryData = AccessoryTempData()
                val associatedCatalog = target.requireCatalog()
                // The builder is given 150 and a list action that runs fillAccessories on each
                // list it hands over, so filling works on lists of read accessories rather than on
                // single rows.
                val listBuilder: CursorListBuilder<Accessory> = CursorListBuilder(150)
                listBuilder.withListAction { results: List<Accessory> ->
                    fillAccessories(
                        results, associatedCatalog,
                        fillMode
                    )
                }
                listBuilder.withCursor(cursor)
                listBuilder.withExtractor { input: DbRow ->
                    readAccessory(
                        input,
                        target,
                        null,
                        location.level,
                        location.firstTargetAsAnchor().suffix(),
                        accessoryData
                    )
                }
                // In emitter mode the result of collectResults is thrown away, and accessories
                // stays as the empty list.
                if (emitter != null) {
                    listBuilder.withSubscriber(emitter)
                    listBuilder.collectResults()
                } else {
                    accessories = listBuilder.collectResults()
                }
                // onComplete is not sent once the subscriber has cancelled.
                if (emitter != null && !emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // An exception from reading or filling goes to the emitter if there is one, and
                // otherwise leaves this method.
                if (emitter != null) emitter.onError(e) else throw e
            }
            // This return inside use leaves loadAccessories after the cursor is closed.
            return accessories
        }
    }

    /**
     * Synchronous form: with a null emitter the list is returned and exceptions propagate to the
     * caller.
     */
    fun getAccessories(
        target: Configuration,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility,
        fillMode: FillMode
    ): List<Accessory> {
        return loadAccessories(target, partLocation, partCompatibility, fillMode, null)
    }
}
