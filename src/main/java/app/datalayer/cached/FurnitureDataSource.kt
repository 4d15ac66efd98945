/*
 * Reads furniture rows from the catalog storage and turns them into Furniture objects, offered as
 * RxJava Flowables, a Single or direct lookups. Every query goes through buildCursor, which also
 * refreshes the room flag that readFurniture uses to set isDisplayable, so a cursor must be built
 * before its rows are read. readFurniture maps one row by column position. The fill methods then
 * attach linked data to a batch of furniture: each groups the batch in a map keyed by id and walks
 * a second cursor over those keys. Streams use BUFFER backpressure on the computation scheduler,
 * and exceptions go to onError.
 */
package app.datalayer.cached

import app.common.Pair2 as Tuple
import app.datalayer.DataLayerBase
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType.COLLECTIONS
import app.data.cached.DataLayerManager.DataLayerType.DYNAMIC_FIELD_LINKS
import app.data.cached.DataLayerManager.DataLayerType.FURNITURE_VARIANT_LINKS
import app.data.cached.DataLayerManager.DataLayerType.FURNITURE_VIDEO_LINKS
import app.data.cached.DataLayerManager.DataLayerType.PRODUCT_SHEET_FIELDS
import app.data.cached.DataLayerManager.DataLayerType.TARGET_OVERRIDES
import app.data.cached.DataLayerManager.DataLayerType.VERSION
import app.data.cached.DbRow
import app.targets.loader.CursorListBuilder
import app.targets.loader.FillMode
import app.util.LruCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.FurnitureDynamicField
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import com.talrerel.osmose.core.model.objects.server.Video
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Reaches storage, other data layers, options and documents through the manager handed to
 * DataLayerBase, and keeps two pieces of state: a fields cache and the room flag.
 */
class FurnitureDataSource(instance: DataLayerManager) : DataLayerBase(instance) {
    /**
     * Holds up to 50 entries, keyed by Long, and is cleared by clearCache.
     */
    val furnitureFieldsCache = LruCache<Long, FurnitureFields>(50)
    /**
     * Written only by buildCursor and read only by readFurniture, so each row reflects the
     * VersionData value current when its cursor was built; clearCache leaves it as it is.
     */
    private var hasDisplayableRooms = false

    /**
     * Empties only furnitureFieldsCache; furniture objects are not cached here and are rebuilt on
     * every query.
     */
    override fun clearCache() {
        furnitureFieldsCache.clear()
    }

    /**
     * Passed unchanged to searchFurniture, which applies the room filter in the query itself.
     */
    enum class RoomRule {
        EXCLUDE_ROOMS, INCLUDE_ROOMS
    }

    /**
     * Passed to FilteredFurnitureObservable; allFurnitures does its own isDisplayable check
     * instead.
     */
    enum class DisplayableRule {
        ALL, ONLY_DISPLAYABLE
    }

    /**
     * Streams all furniture except rooms, in ascending name order, skipping rows that
     * readFurniture marks not displayable; links are not filled, and the cursor is closed by use
     * whether the loop ends, is cancelled or throws.
     */
    fun allFurnitures(): Flowable<Furniture> {
        return Flowable.create<Furniture>({ emitter: FlowableEmitter<Furniture> ->
            buildCursor(roomRule = RoomRule.EXCLUDE_ROOMS, order = SortingOrder.NAME_ASC)
                .use { cursor ->
                    try {
                        // One temp object is reused for every row, which works because
                        // readFurniture rewrites its fields before each Furniture is built from
                        // it.
                        val temp = Furniture.FurnitureTempData()
                        // Checked before each row, so a cancelled subscriber stops the read at the
                        // next row rather than draining the cursor.
                        while (!emitter.isCancelled && cursor.moveToNext()) {
                            // An empty parent map leaves parent null and, as its size is not 1,
                            // disables parent sorting on every furniture from this stream.
                            val furniture = readFurniture(temp, cursor, mapOf())
                            if (furniture.isDisplayable) {
                                emitter.onNext(furniture)
                            }
                        }
                        // No completion signal is sent to a subscriber that has already cancelled.
                        if (!emitter.isCancelled) {
                            emitter.onComplete()
                        }
                    } catch (e: Exception) {
                        // Any failure while reading, including one from readFurniture, ends the
                        // stream with an error instead of escaping the emitter.
                        emitter.onError(e)
                    }
                }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }


    /**
     * Returns an open row cursor that the caller owns and must close; every caller in this class
     * wraps it in use. Null filters are passed to searchFurniture as given, and
     * furnituresOfCatalog passes its subCategoryId in as draftId.
     */
    fun buildCursor(
        ids: List<Long>? = null,
        references: List<String>? = null,
        collectionReferences: Iterable<Long>? = null,
        draftId: Long? = null,
        swatchId: FurnitureSearch? = null,
        productId: ParametricInformation? = null,
        roomRule: RoomRule,
        order: SortingOrder
    ): DbRow {
        // Refreshes whether rooms may be displayed before every query
        val versionData = manager.getDataLayer(VERSION) as VersionData
        // This must run before any row of the returned cursor is read, since readFurniture uses
        // the flag to decide whether rooms are displayable.
        hasDisplayableRooms = versionData.isMultimeubleEnabled

        val query = manager.storage.catalogView().furnitureActions()
        return query.searchFurniture(
            ids,
            references,
            collectionReferences,
            draftId,
            swatchId,
            productId,
            roomRule,
            order
        )

    }

    /**
     * Emits the furniture of the given ids, rooms included, in name order; collectFurnitures
     * receives the emitter and its returned list is not used here.
     */
    fun furnituresByIds(ids: List<Long>): Flowable<Furniture> {
        return Flowable.create<Furniture>({ subscriber: FlowableEmitter<Furniture> ->
            try {
                collectFurnitures(ids, subscriber)
                // Completes only after collectFurnitures has returned, and only for a subscriber
                // that is still listening.
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                // Exceptions thrown while the cursor is read become an onError signal.
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /** The furnitures of the given references, as furnituresByIds does for ids. */
    fun furnitureByReference(references: List<String>): Flowable<Furniture> {
        // Same shape as furnituresByIds, but the rows are selected by reference and links are
        // filled with FillMode.ALL by furnituresByReferences.
        return Flowable.create<Furniture>({ subscriber: FlowableEmitter<Furniture> ->
            try {
                furnituresByReferences(references, subscriber)
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * Synchronous lookup that includes rooms and returns the first matching row, or null if none.
     * The result has no links filled, no parent, and no isDisplayable check.
     */
    fun findById(id: Long): Furniture? {
        buildCursor(ids = listOf(id), roomRule = RoomRule.INCLUDE_ROOMS, order = SortingOrder.NAME_ASC)
            .use { cursor ->
                return if (cursor.moveToNext()) readFurniture(Furniture.FurnitureTempData(), cursor, mapOf())
                else null
            }
    }


    /**
     * Builds the list through CursorListBuilder, with FurnitureListHandler as list action and
     * FurnitureRowReader as row extractor. Both receive the emitter, which may be null for a plain
     * list call.
     */
    private fun collectFurnitures(
        productId: List<Long>, subscriber: FlowableEmitter<Furniture>?
    ): List<Furniture> {
        buildCursor(
            ids = productId, roomRule = RoomRule.INCLUDE_ROOMS, order = SortingOrder.NAME_ASC
        ).use { cursor ->
            val builder = CursorListBuilder<Furniture>(100)
            builder.withCursor(cursor)
            builder.withListAction(FurnitureListHandler(this, subscriber))
            builder.withExtractor(FurnitureRowReader(Furniture.FurnitureTempData(), this, subscriber))
            // The builder is given a subscriber only when there is one; with null it only gathers
            // the returned list.
            if (subscriber != null) {
                builder.withSubscriber(subscriber)
            }
            // The return inside use closes the cursor after collectResults has consumed it.
            return builder.collectResults()
        }
    }


    /**
     * Copies the current cursor row into ft by fixed column index and builds a Furniture from it,
     * so the column order of searchFurniture's query must match these indexes. ft is mutated, not
     * copied, so callers may reuse one temp object across rows.
     */
    fun readFurniture(
        ft: Furniture.FurnitureTempData,
        cursor: DbRow,
        parentMap: Map<Long, Category>
    ): Furniture {

        ft.id = cursor.getLong(0)
        // With references hidden by configuration, the column is not read and the reference is an
        // empty string.
        ft.reference = if (ModelConfiguration.areFurnitureReferencesHidden) {
            ""
        } else {
            cursor.getString(1)
        }
        ft.internalReference = cursor.getString(2)
        ft.name = cursor.getString(3)
        ft.shortDescription = cursor.getStringOrNull(4)
        ft.description = cursor.getStringOrNull(5)
        ft.url = cursor.getStringOrNull(6)
        // The url is read first and then cleared when datasheet web links are disabled, so this
        // setting always wins over the stored value.
        if (!ModelConfiguration.areDatasheetWebLinksEnabled) {
            ft.url = null
        }
        ft.commentsNumber = cursor.getInt(7)
        ft.popularity = cursor.getFloat(8)
        ft.dressingId = cursor.getLongObject(10)
        ft.defaultThemeId = cursor.getLongObject(11)
        ft.assemblyId = cursor.getLongObject(12)
        ft.collectionId = cursor.getLongObject(13)
        ft.price = cursor.getBigDecimalOrNull(14)
        ft.ecotax = cursor.getBigDecimalOrNull(15)
        ft.symbols = cursor.getStringOrNull(16)
        ft.x = cursor.getBigDecimalOrNull(17)
        ft.y = cursor.getBigDecimalOrNull(18)
        ft.z = cursor.getBigDecimalOrNull(19)
        ft.xOverall = cursor.getBigDecimalOrNull(20)
        ft.yOverall = cursor.getBigDecimalOrNull(21)
        ft.zOverall = cursor.getBigDecimalOrNull(22)
        ft.leftExcess = cursor.getBigDecimalOrNull(23)
        ft.frontExcess = cursor.getBigDecimalOrNull(24)
        ft.upExcess = cursor.getBigDecimalOrNull(25)
        ft.diameter = cursor.getBigDecimalOrNull(26)
        ft.volume = cursor.getBigDecimalOrNull(27)
        ft.weight = cursor.getBigDecimalOrNull(28)
        ft.maxLoad = cursor.getBigDecimalOrNull(29)
        ft.size = cursor.getStringOrNull(30)
        ft.materials = cursor.getStringOrNull(31)
        ft.color = cursor.getStringOrNull(32)
        ft.providerName = cursor.getStringOrNull(33)
        ft.family = cursor.getStringOrNull(34)
        ft.subfamily = cursor.getStringOrNull(35)
        // A missing or zero parcel count is stored as null
        val parcelCount = cursor.values[36] as Int?
        ft.parcelCount = if (parcelCount != null && parcelCount != 0) parcelCount else null
        ft.parametricTempData.depthDefault = cursor.getBigDecimal(37)
        ft.parametricTempData.depthMax = cursor.getBigDecimal(38)
        ft.parametricTempData.depthMin = cursor.getBigDecimal(39)
        ft.parametricTempData.heightDefault = cursor.getBigDecimal(40)
        ft.parametricTempData.heightMax = cursor.getBigDecimal(41)
        ft.parametricTempData.heightMin = cursor.getBigDecimal(42)
        ft.parametricTempData.widtDefault = cursor.getBigDecimal(43)
        ft.parametricTempData.widthMax = cursor.getBigDecimal(44)
        ft.parametricTempData.widthMin = cursor.getBigDecimal(45)
        ft.parametricTempData.doorMaximumSize = cursor.getBigDecimal(46)
        ft.parametricTempData.doorMinimumSize = cursor.getBigDecimal(47)
        ft.volumeCheckerTempData.workspaceX = cursor.getBigDecimalOrZero(48)
        ft.volumeCheckerTempData.workspaceY = cursor.getBigDecimalOrZero(49)
        ft.volumeCheckerTempData.workspaceZ = cursor.getBigDecimalOrZero(50)
        ft.volumeCheckerTempData.workspaceOffsetX = cursor.getBigDecimalOrZero(51)
        ft.volumeCheckerTempData.workspaceOffsetY = cursor.getBigDecimalOrZero(52)
        ft.volumeCheckerTempData.workspaceOffsetZ = cursor.getBigDecimalOrZero(53)
        ft.position = cursor.getLong(54)
        ft.collisionStatus = CollisionStatus.fromValue(cursor.getString(55))
        ft.defaultShadeCategoryId = cursor.getLongObject(56)
        // The catalog is fetched once per row by the id in column 57.
        ft.catalog = manager.getCatalogs().fetchCatalog(cursor.getLong(57))
        ft.overrideLocationRenaming = cursor.getBoolean(58)
        ft.overrideZoneRenaming = cursor.getBoolean(59)
        ft.classifier = FurnitureClassifier.fromValue(cursor.getStringOrNull(61))
        ft.displayThemes = cursor.getBoolean(62)
        ft.isModular = cursor.getBoolean(63)
        ft.defaultConfigId = cursor.getStringOrNull(64)
        ft.themeConfigTarget = cursor.getStringOrNull(65)
        ft.isBuyable = cursor.getBoolean(66)

        ft.structureId = cursor.getLongObject(67)
        ft.isRoom = cursor.getBoolean(68)
        ft.predefinedProjectId = cursor.getLongObject(69)
        // True only when the row allows it and prices are enabled globally; a row value of true
        // with prices disabled gives false.
        ft.displayPrice = cursor.getBoolean(70) && ModelConfiguration.arePricesEnabled
        // A parent id that is not in parentMap leaves parent null.
        val parentId = cursor.getLong(71)
        ft.parent = parentMap[parentId]
        // Displayable needs a structure or predefined project, and a room also needs
        // hasDisplayableRooms. For example, predefinedProjectId 5 and isRoom true give false when
        // the flag is false and true when it is true; with both ids null the result is always
        // false.
        ft.isDisplayable =
            (ft.structureId != null || ft.predefinedProjectId != null) && (!ft.isRoom || hasDisplayableRooms)
        val furniture = Furniture(ft)
        // Parent sorting stays on only when exactly one parent is supplied; an empty map, as used
        // by allFurnitures and findById, turns it off.
        if (parentMap.size != 1) furniture.disableParentSorting()
        return furniture
    }


    /**
     * The two flags are independent: fillOther attaches six kinds of links in the order below, and
     * fillOptions loads options afterwards. FillMode.ALL is what furnituresByReferences passes.
     */
    fun fillLinks(furnitures: Collection<Furniture>, fillMode: FillMode) {
        if (fillMode.fillOther) {
            fillVariants(furnitures)
            fillVideos(furnitures)
            fillCollections(furnitures)
            fillOptionItems(furnitures)
            fillDynamicFields(furnitures)
            fillTargetOverrides(furnitures)
        }
        if (fillMode.fillOptions) fillOptions(furnitures)
    }

    private fun fillOptions(furnitures: Collection<Furniture>) {
        manager.getOptions().loadOptions(furnitures)
    }

    /**
     * Groups the batch by furniture id, so several objects with the same id all receive the same
     * overrides. The map and the flag true are handed to applyTargetOverrides.
     */
    private fun fillTargetOverrides(furnitures: Collection<Furniture>) {
        val overridesLoader = manager.getDataLayer(TARGET_OVERRIDES) as TargetOverrideData
        val map: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()

        for (furniture in furnitures) {
            val id = furniture.id()
            var linkedFurniture = map[id]
            if (linkedFurniture == null) {
                linkedFurniture = mutableListOf()
                map[id] = linkedFurniture
            }
            linkedFurniture.add(furniture)
        }

        overridesLoader.applyTargetOverrides(true, map)
    }

    /**
     * Replaces each furniture's collection with the one loaded from storage for its collection id,
     * and clears it when no group is found. Furniture without a collection are left as they are.
     */
    private fun fillCollections(furnitures: Collection<Furniture>) {
        val collectionsData = manager.getDataLayer(COLLECTIONS) as CollectionData
        val map: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()

        for (furniture in furnitures) {
            if (furniture.hasCollection()) {
                val collectionId = furniture.collection()!!.id()
                var mappedFurniture = map[collectionId]
                if (mappedFurniture == null) {
                    mappedFurniture = mutableListOf()
                    map[collectionId] = mappedFurniture
                }
                mappedFurniture.add(furniture)
            }
        }

        // Only the distinct collection ids are queried, and one row per collection is expected.
        collectionsData.manager.storage.catalogView().groupActions().loadGroups(map.keys)
            .use { cursor ->
                FCollection.CollectionTempData().let { temp ->
                    while (cursor.moveToNext()) {
                        val collection: FCollection = collectionsData.readCollection(cursor, temp)
                        // The !! relies on loadGroups returning only ids present in the map; a
                        // repeated id would already be removed and fail here.
                        val linkedFurniture = map[collection.id()]!!
                        for (furniture in linkedFurniture) furniture.setCollection(collection)
                        // Removing found ids leaves only unmatched ones in the map. Example: A and
                        // B in collection 7, C in 9, and only 7 returned: A and B get the loaded
                        // collection and C is then cleared.
                        map.remove(collection.id())
                    }
                }

                // Collections that were not found are cleared
                for (remaining in map.values) {
                    for (f in remaining) f.setCollection(null)
                }
            }
    }


    /**
     * Groups the batch by furniture id and reads (furniture id, video) pairs from loadItemCounts
     * over those ids. Each video is appended to every furniture with that id, and documents are
     * attached first to all videos read, then to the furniture.
     */
    private fun fillVideos(furnitures: Collection<Furniture>) {
        val videosData = manager.getDataLayer(FURNITURE_VIDEO_LINKS) as FurnitureVideoLinksData
        val map: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()

        for (furniture in furnitures) {
            val id = furniture.id()
            var videoFurniture = map[id]
            if (videoFurniture == null) {
                videoFurniture = mutableListOf()
                map[id] = videoFurniture
            }
            videoFurniture.add(furniture)
        }

        videosData.manager.storage.catalogView().itemIdsProvider().loadItemCounts(map.keys)
            .use { cursor ->
                val videos: MutableList<Video> = mutableListOf()
                // One temp object serves every row that mapVideo reads.
                val temp = Video.VideoTempData()

                while (cursor.moveToNext()) {
                    val pair: Tuple<Long, Video> = videosData.mapVideo(cursor, temp)
                    val linkedId: Long = pair.first
                    val video: Video = pair.second
                    // Every video read is kept for document attachment, even one whose linked id
                    // matches no furniture in the batch.
                    videos.add(video)
                    val linkedFurniture = map[linkedId]
                    if (linkedFurniture != null) {
                        // Videos are appended, not replaced, so filling the same furniture twice
                        // adds them twice.
                        for (linked in linkedFurniture) linked.videos.add(video)
                    }
                }

                videosData.manager.getDocuments().attachDocuments(videos)
            }

        // This goes through the static manager instance rather than the one held by this class,
        // and throws if it is null because of the !!.
        DataLayerManager.instance!!.getDocuments().attachDocuments(furnitures)
    }

    /**
     * Adds variants to the furniture of the batch, matched by the id in the first element of each
     * pair from mapFurnitureVariant.
     */
    private fun fillVariants(furnitures: Collection<Furniture>) {
        val variantLinks = manager.getDataLayer(FURNITURE_VARIANT_LINKS) as FurnitureVariantLinksData
        val map: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()
        val furnituresById: MutableMap<Long, Furniture> = mutableMapOf()

        for (furniture in furnitures) {
            val id = furniture.id()
            var linkedFurniture = map[id]
            if (linkedFurniture == null) {
                linkedFurniture = mutableListOf()
                map[id] = linkedFurniture
            }
            linkedFurniture.add(furniture)
            // With duplicate ids, furnituresById keeps only the last object seen, while map keeps
            // all of them for addVariant.
            furnituresById[furniture.id()] = furniture
        }

        // The cursor comes from loadItemIds over the distinct furniture ids, and rows for unknown
        // ids are skipped.
        variantLinks.manager.storage.catalogView().itemCountProvider().loadItemIds(map.keys)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val pair: Tuple<Long, FurnitureVariant> =
                        variantLinks.mapFurnitureVariant(cursor, furnituresById)
                    val mappedFurniture = map[pair.first]
                    if (mappedFurniture != null) {
                        for (furniture in mappedFurniture) furniture.addVariant(pair.second)
                    }
                }
            }
    }

    /**
     * Catalog listing that hands the sub-category id, search and parametric filter to
     * furnituresFlowable, in the catalog's own furniture sort order.
     */
    fun furnituresOfCatalog(
        catalog: Catalog, subCategoryId: Long,
        parametricInformation: ParametricInformation?, search: FurnitureSearch?,
        displayableRule: DisplayableRule, roomRule: RoomRule,
    ): Flowable<Furniture> {
        return furnituresFlowable(
            draftId = subCategoryId,
            swatchId = search,
            productId = parametricInformation,
            roomRule = roomRule,
            displayableRule = displayableRule,
            order = catalog.sorting().furnitures
        )
    }

    /**
     * Reads furniture by reference, rooms included and in name order, and fills all links through
     * the builder's list action. It returns the collected list and also feeds the emitter when one
     * is given.
     */
    fun furnituresByReferences(
        references: List<String>,
        subscriber: FlowableEmitter<Furniture>?
    ): List<Furniture> {
        buildCursor(
            references = references,
            roomRule = RoomRule.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC
        ).use { cursor ->
            val builder = CursorListBuilder<Furniture>(100)
            builder.withCursor(cursor)
            // Every list handed over by the builder gets every link type, options included,
            // through fillLinks.
            builder.withListAction { furnitures: List<Furniture> -> fillLinks(furnitures, FillMode.ALL) }
            builder.withExtractor(
                FurnitureBuilder(
                    Furniture.FurnitureTempData(),
                    this,
                    subscriber
                )
            )
            if (subscriber != null) {
                builder.withSubscriber(subscriber)
            }
            return builder.collectResults()
        }
    }

    /**
     * Wraps a FilteredFurnitureObservable as the flowable source. Its constructor takes
     * collectionReferences before ids and displayableRule last, unlike this method's own parameter
     * order.
     */
    private fun furnituresFlowable(
        ids: List<Long>? = null,
        references: List<String>? = null,
        collectionReferences: Iterable<Category>? = null,
        draftId: Long? = null,
        swatchId: FurnitureSearch? = null,
        productId: ParametricInformation? = null,
        roomRule: RoomRule,
        displayableRule: DisplayableRule,
        order: SortingOrder
    ): Flowable<Furniture> {
        return Flowable.create<Furniture>(
            FilteredFurnitureObservable(
                this,
                collectionReferences,
                ids,
                references,
                draftId,
                swatchId,
                productId,
                roomRule,
                order,
                displayableRule
            ), BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Links option items of the furniture link type to the whole batch through the manager's
     * option item linker.
     */
    private fun fillOptionItems(furnitures: Collection<Furniture>) {
        val itemLinker = manager.getOptionItems()
        itemLinker.linkOptionItems(OptionItemLinker.LinkType.FURNITURE, furnitures)
    }

    /**
     * Adds dynamic fields to each furniture and links each field to its ProductSheetField, looking
     * in the cache first and loading the rest in one call. An empty batch returns at once, without
     * a query.
     */
    private fun fillDynamicFields(furnitures: Collection<Furniture>) {
        val dynamicFieldLinks = manager.getDataLayer(DYNAMIC_FIELD_LINKS) as DynamicFieldLinkData
        if (!furnitures.isEmpty()) {
            val map: MutableMap<Long, MutableList<Furniture>> = mutableMapOf()

            for (furniture in furnitures) {
                var linkedFurniture = map[furniture.id()]
                if (linkedFurniture == null) {
                    linkedFurniture = mutableListOf()
                    map[furniture.id()] = linkedFurniture
                }
                linkedFurniture.add(furniture)
            }

            val fields: MutableList<FurnitureDynamicField> = ArrayList()
            dynamicFieldLinks.manager.storage.catalogView().fieldActions()
                .loadFields(map.keys, FieldableType.FURNITURE)
                .use { cursor ->
                    val temp = FurnitureDynamicField.FurnitureDynamicFieldTempData()
                    while (cursor.moveToNext()) {
                        val field = dynamicFieldLinks.buildFurnitureDynamicField(cursor, temp)
                        // The !! relies on loadFields returning only fields of the requested
                        // furniture ids.
                        val linkedFurniture = map[field.furnitureId()]!!
                        for (furniture in linkedFurniture) furniture.dynamicFields().add(field)
                        fields.add(field)
                    }
                }

            val productSheetFields =
                dynamicFieldLinks.manager.getDataLayer(PRODUCT_SHEET_FIELDS) as ProductSheetFieldData
            if (!fields.isEmpty()) {
                // A LinkedHashSet removes repeats while keeping order. Example: fields with ids 3,
                // 3 and 8, where 3 is cached: sheetFields gets 3 and missingIds holds only 8.
                val missingIds = LinkedHashSet<Long>()
                val sheetFields = LinkedHashMap<Long, ProductSheetField>()
                for (field in fields) {
                    val sheetField = productSheetFields.cache.get2(field.dynamicFieldId())
                    if (sheetField == null) {
                        missingIds.add(field.dynamicFieldId())
                        continue
                    }
                    sheetFields[field.dynamicFieldId()] = sheetField
                }
                // Fields missing from the cache are loaded into sheetFields
                if (!missingIds.isEmpty()) {
                    // loadFields is expected to put the loaded entries into sheetFields; the null
                    // argument is passed as is.
                    productSheetFields.loadFields(sheetFields, null, missingIds)
                }
                for (field in fields) {
                    // An id found neither in the cache nor by the load gives the field a null
                    // linked item.
                    field.setLinkedItem(sheetFields[field.dynamicFieldId()])
                }
            }
        }
    }

    /**
     * A single category with no search, passed to furnituresOfCategories.
     */
    fun furnituresOfCategory(
        category: Category,
        parametricInformation: ParametricInformation?,
        displayableRule: DisplayableRule, roomRule: RoomRule
    ): Flowable<Furniture> {
        return furnituresOfCategories(
            setOf(category),
            null,
            parametricInformation,
            displayableRule,
            roomRule
        )
    }

    /**
     * An empty collection gives an empty stream with no query. Otherwise the sort order comes from
     * the catalog of the first category in iteration order, and is applied to all of them.
     */
    fun furnituresOfCategories(
        categories: Collection<Category>, search: FurnitureSearch?,
        parametricInfo: ParametricInformation?, filter: DisplayableRule, room: RoomRule
    ): Flowable<Furniture> {
        return if (categories.isEmpty()) Flowable.empty<Furniture>() else furnituresFlowable(
            collectionReferences = categories,
            swatchId = search,
            productId = parametricInfo,
            roomRule = room,
            displayableRule = filter,
            order = categories.iterator().next().catalog().sorting().furnitures
        )
    }

    /**
     * Finds the furniture's category through CategoryEmitter, streams its displayable non-room
     * furniture through CategoryMapper, and lets NextItemMapper with the given limit pick the
     * result. If the Maybe is empty at either toSingle, the Single fails with
     * NoSuchElementException.
     */
    fun furnituresOfSameCategory(furniture: Furniture, limit: Int): Single<Furniture> {
        val displayableRule = DisplayableRule.ONLY_DISPLAYABLE
        val roomRule = RoomRule.EXCLUDE_ROOMS

        return Maybe.create<Category>(
            CategoryEmitter(this, furniture)
        ).flatMapSingle(
            CategoryMapper(this@FurnitureDataSource, displayableRule, roomRule)
        ).toSingle()
            .flatMapMaybe(NextItemMapper<Furniture, Furniture>(furniture, limit)).toSingle()
    }

    /**
     * Immutable holder of an id, a name and two related ids.
     */
    class NamedEntry(val id: Long, val name: String, val parentId: Long, val linkedId: Long)

    /**
     * Three independent mutable lists, each starting empty, which the caller fills.
     */
    class EntryLists {
        val primaryEntries: MutableList<FurnitureEntry> = ArrayList()
        val secondaryEntries: MutableList<FurnitureEntry> = ArrayList()
        val namedEntries: MutableList<NamedEntry> = ArrayList()
    }

    /**
     * Immutable holder of a furniture id, name, reference and one linked id.
     */
    class FurnitureEntry(val id: Long, val name: String, val reference: String, val linkedId: Long)

}
