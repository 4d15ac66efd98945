package app.datalayer.cached

import app.catalog.view.action.ShadeSearchActions
import app.catalog.view.action.ShadeSearchActions.ShadeSearchMode
import app.configurator3.shadeSearchCursor
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.targets.loader.CursorListBuilder
import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import io.reactivex.rxjava3.core.FlowableEmitter
import java.math.BigDecimal

/**
 * The [ShadeData] is the data-layer taking care of the shades
 * (and their relationships).
 */
class ShadeData(instance: DataLayerManager) : AbstractDataLayer(instance) {

    /**
     * Looked up from the database on every access, so it is not cached.
     */
    val shadeSearchActions: ShadeSearchActions
        get() = manager.storage.catalogView().shadeSearchActions()

    /**
     * Build a new [Shade] with the given data row.
     * @param targetConfig The related configuration to link the shade to (mandatory).
     * @param relationship The part instance the shade relates to.
     */
    fun buildShade(row: DbRow, targetConfig: Configuration,
                   relationship: PartInstance,
                   surface: BigDecimal?, data: Shade.ShadeTempData): Shade {
        // Column order must match the shade search query: id, name, price, catalog, reference,
        // internal reference, surface, unit, description, categories, position, family,
        // classifier, config choice, business flag.
        data.id = row.getLong(0)
        data.name = row.getString(1)
        data.price = row.getBigDecimalOrNull(2)
        // Ecotax always starts out null, because the row does not carry it.
        data.ecotax = null
        data.catalogId = row.getInt(3).toLong()
        data.reference = row.getString(4)
        data.internalReference = row.getString(5)
        data.relationship = relationship
        data.surface = row.getBigDecimalOrNull(6)
        data.unit = row.getStringOrNull(7)
        data.description = row.getString(8)
        data.categoriesAsString = row.getStringOrNull(9)
        data.position = row.getLong(10)
        data.family = row.getStringOrNull(11)
        data.classifier = row.getStringOrNull(12)
        data.configChoice = row.getStringOrNull(13)
        data.isBusinessItem = row.getBoolean(14)
        val shade = Shade(data)
        // The caller's surface to fill is kept apart from the shade's own surface read from column
        // 6.
        shade.setSurfaceToFill(surface)
        shade.linkTo(targetConfig)
        return shade
    }

    /**
     * Fill the shades with their related information (documents, categories,
     * price configurations, option items and options, depending on the fill mode).
     * Categories are only loaded for the shades that have none yet.
     */
    fun fillShades(shades: Collection<Shade>, fillMode: FillMode, areOptionsOnly: Boolean) {
        // The category, document, price and option-item links need getFillOther. Options are
        // controlled separately by getFillOptions.
        if (fillMode.fillOther) {
            // Link with Documents
            manager.documents.attachDocuments(shades)

            // Link with ShadeCategories
            val shadeCategoryData = manager.getDataLayer(DataLayerManager.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryData
            // Shades are grouped by id because the same shade id can appear as several Shade
            // objects in one batch. Each of them must get its categories.
            val shadesWithoutCategories: MutableMap<Long, MutableList<Shade>> = LinkedHashMap()
            shades.stream()
                .filter { shade: Shade -> shade.shadeCategories().isEmpty() }
                .forEachOrdered { shade: Shade ->
                    shadesWithoutCategories.computeIfAbsent(shade.id()) { _: Long -> ArrayList() }
                        .add(shade)
                }
            // Shared across rows so that findCategory can reuse a category already built for an
            // earlier row.
            val categories: MutableMap<Long, ShadeCategory> = LinkedHashMap()
            shadeCategoryData.categoryQuery
                .loadGroupItems(shadesWithoutCategories.keys).use {
                    while (it.moveToNext()) {
                        val shadeId: Long = it.getLong(0)
                        val category = shadeCategoryData.findCategory(it.getLong(1), categories)
                        shadesWithoutCategories.get(shadeId)?.forEach { shade -> shade.shadeCategories().add(category) }
                    }
                }

            // Link with price configurations
            val priceConfigurationData = manager.getDataLayer(DataLayerManager.DataLayerType.PRICE_CONFIGURATIONS) as PriceConfigurationData
            priceConfigurationData.loadPriceConfigurations(shades, areOptionsOnly)

            // Link with optionItems
            manager.optionItems.linkOptionItems(OptionItemLinker.LinkType.SHADE, shades)
        }
        if (fillMode.fillOptions) {
            manager.options.loadOptions(shades)
        }
    }

    /**
     * Find and Build the shade corresponding to the given parameters. Note that at
     * least one parameter must be set to find the shade (`shadeId`,
     * `reference` or `configChoice`).
     *
     * @param target The related configuration to link the shade to (mandatory).
     * @param shadeId The shade's id (optional).
     * @param reference The shade's reference (optional).
     * @param configChoice The shade's config choice (optional).
     * @param instance The part instance the shade relates to (mandatory).
     * @param area The surface to fill as a [BigDecimal].
     * @return The associated shade or `null`.
     */
    fun findShade(
        target: Configuration,
        shadeId: Long?,
        reference: String?,
        configChoice: String?,
        instance: PartInstance,
        area: BigDecimal?
    ): Shade? {
        // At least one of the identifiers is required. Passing all three as null throws
        // IllegalArgumentException.
        require(!(shadeId == null && reference == null && configChoice == null)) { "Shade should be identified at least by id, reference or config choice !" }
        val sortingOrder = target.requireCatalog().sorting().shades
        val c = shadeSearchActions.searchShadeParts(
            shadeId,
            reference,
            configChoice,
            target,
            instance,
            ShadeSearchOutput.empty(),
            ShadeSearchMode.CLASSIC,
            sortingOrder
        )
        c.use {
            // Only the first row of the search is used, following the catalog's shade sorting, and
            // an empty result gives null.
            return if (it.moveToNext()) buildShade(it, target, instance, area, Shade.ShadeTempData()) else null
        }
    }

    /**
     * Count the shades that are linked to the configuration and part instance.
     * When an emitter is given, the results go to it and `0` is returned.
     *
     * @param target The related configuration (mandatory).
     * @param instance The part instance to count shades for (mandatory).
     */
    fun countShades(
            target: Configuration,
            shadeSearch: ShadeSearchOutput,
            instance: PartInstance,
            emitter: FlowableEmitter<in Long>?
    ): Long {
        val shadeStaticSearchOutput = shadeSearchActions
        val sortingOrder = target.requireCatalog().sorting().shades
        val c = shadeStaticSearchOutput.shadeSearchCursor(
                null, null, null,
                target,
                instance,
                shadeSearch,
                ShadeSearchMode.FOR_COUNT,
                sortingOrder
        )
        var count = 0L
        c.use {
            try {
                // The count query returns shade ids from column 0. Without an emitter, the first
                // collected value is returned as the count, and an empty result would fail on
                // first().
                val builder: CursorListBuilder<Long> = CursorListBuilder<Long>(150)
                builder.withExtractor(ShadeIdExtractor.ID_EXTRACTOR)
                builder.withCursor(it)
                if (emitter != null) {
                    builder.withSubscriber(emitter)
                    builder.collectResults()
                } else {
                    count = builder.collectResults().first()
                }
                // Completion is skipped once the subscriber has cancelled.
                if (emitter != null && !emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (throwable: Exception) {
                if (emitter != null) emitter.onError(throwable) else throw throwable
            }
        }
        return count
    }

    /**
     * List the shades that are linked to the configuration and relationship.
     * When an emitter is given, the results go to it and an empty list is returned.
     *
     * @param configuration The related configuration to link the shade to (mandatory).
     * @param relationship The parts to load shades for (mandatory).
     */
    fun listShades(
        configuration: Configuration,
        shadeSearch: ShadeSearchOutput,
        relationship: PartInstance,
        surface: BigDecimal?,
        fillMode: FillMode,
        emitter: FlowableEmitter<in Shade>?
    ): List<Shade> {
        val shadeStaticSearchOutput = shadeSearchActions
        val sortingOrder = configuration.requireCatalog().sorting().shades
        val c = shadeStaticSearchOutput.shadeSearchCursor(
                null, null, null,
                configuration,
                relationship,
                shadeSearch,
                ShadeSearchMode.CLASSIC,
                sortingOrder
        )
        var shades: List<Shade> = ArrayList()
        c.use {
            try {
                // One temp data object is shared by every row, which relies on buildShade copying
                // it into each Shade.
                val tempData = Shade.ShadeTempData()
                val builder: CursorListBuilder<Shade> = CursorListBuilder<Shade>(150)
                builder.withExtractor { row -> buildShade(row, configuration, relationship, surface, tempData) }
                // Each loaded batch, up to 150 rows, is filled before it is handed on.
                builder.withListAction { loaded -> fillShades(loaded, fillMode, false) }
                builder.withCursor(it)
                if (emitter != null) {
                    builder.withSubscriber(emitter)
                    builder.collectResults()
                } else {
                    shades = builder.collectResults()
                }
                if (emitter != null) {
                    if (!emitter.isCancelled) {
                        emitter.onComplete()
                    }
                }
            } catch (throwable: Exception) {
                if (emitter != null) emitter.onError(throwable) else throw throwable
            }
        }
        return shades
    }

    /**
     * Search the shades that are linked to the configuration and part instance.
     *
     * @param target The related configuration to link the shade to (mandatory).
     * @param instance The part instance to search shades for (mandatory).
     */
    fun searchShades(
        target: Configuration,
        shadeSearch: ShadeSearchOutput,
        instance: PartInstance,
        surface: BigDecimal?,
        fillMode: FillMode
    ): List<Shade> {
        // The surface argument is passed on as the surface to fill of the built shades.
        return listShades(
            target,
            shadeSearch,
            instance,
            surface,
            fillMode,
            null
        )
    }

    /**
     * Reads column 0 as the row's value. A single shared instance is used because it has no state.
     */
    internal class ShadeIdExtractor : (DbRow) -> Long {
        override fun invoke(input: DbRow): Long = input.getLong(0)

        companion object {
            val ID_EXTRACTOR: ShadeIdExtractor = ShadeIdExtractor()
        }
    }
}
