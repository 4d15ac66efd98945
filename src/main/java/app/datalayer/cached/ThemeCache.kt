/*
 * Loads the dressing themes of a configuration from the catalog's shade search and completes them
 * with links, photos and display prices. readTheme maps one row to a Theme and links it to the
 * configuration; when asked, it also runs loadThemeDetails on that theme alone. The streaming path
 * in ThemeSubscriber instead reads rows through CursorListBuilder and calls loadThemeDetails once
 * per delivered list. loadThemeDetails attaches the themes to documents, adds ThemeLink rows and
 * wraps photo-less themes in ThemePhoto. It also sums the shade prices of unpriced themes after
 * the price configuration layer has loaded those shades. Every lookup needs the furniture's
 * dressing id; without one it returns null, completes empty or counts zero.
 */
package app.datalayer.cached

import app.common.Pair2
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.catalog.view.action.ShadeActions
import app.catalog.view.action.ShadeActions.ShadeMode
import app.catalog.view.action.ResultActions
import app.targets.loader.CursorListBuilder
import app.targets.loader.ConfigurationCreatorImpl
import app.util.LruCache
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.ThemeLink
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal

class ThemeCache(instance: DataLayerManager) : DataLayer(instance) {
    /**
     * Within this class it is only emptied, by clearCache.
     */
    val shadeConfigCache = LruCache<Long, ShadeConfig>(50)

    public override fun clearCache() {
        shadeConfigCache.clear()
    }

    /**
     * Searches by the furniture's default theme id. When that id is null, the flag argument is
     * passed as true. Only the first row is read, with its details loaded. Returns null when there
     * is no dressing id or no row.
     */
    fun loadDressingTheme(target: Configuration): Theme? {
        val currentShadeRef = target.furniture().defaultThemeId()
        return target.furniture().dressingId()
                ?.let { dressingId ->
                    themeQuery.searchShades(
                        currentShadeRef,
                        null,
                        dressingId,
                        ShadeSearchOutput.empty(),
                        currentShadeRef == null,
                        ShadeMode.CLASSIC,
                        target.requireCatalog().sorting().dressingThemes
                    )
                }
                ?.let { themeCursor ->
                    themeCursor.use {
                        // This return leaves the whole function; use closes the cursor first.
                        return if (themeCursor.moveToNext()) {
                            readTheme(themeCursor, target, loadExtra = true, data = Theme.ThemeTempData())
                        } else {
                            null
                        }
                    }

                }
    }

    // Exposes a theme's photo under the file info of its first linked shade
    class ThemePhoto(val theme: Theme) : PhotoableSingle {
        /**
         * Computed at construction from the first link, so building a ThemePhoto for a theme
         * without links throws.
         */
        private val fileableKey = Pair2("shade", (theme.links()[0] as ThemeLink).itemId())
        override fun getFileableInfo(): Pair2<String, Long> = fileableKey
        override fun photo(): Photo? = theme.photo()
        override fun setPhoto(photo: Photo) = theme.setPhoto(photo)

    }

    fun loadThemeDetails(configuration: Configuration, themes: Collection<Theme>) {
        DataLayerManager.instance!!.documents.attachDocuments(themes)

        val themeLinkData = instance.dressingThemeLinks
        // The LinkedHashMap keeps input order; themes sharing an id keep only the last one.
        val themeMap = themes.associateByTo(LinkedHashMap<Long, Theme>()) { it.id() }
        // A single result query fetches the link rows for every requested theme id.
        themeLinkData.instance.storage.catalogView().resultActions()
                .loadResult(themeMap.keys, ResultActions.ResultMode.CLASSIC)
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        val link = ThemeLink(
                                cursor.getLong(0),
                                cursor.getLong(1),
                                cursor.getLong(2),
                                cursor.getLong(3),
                                cursor.getString(4),
                                BasePart.categoriesAsList(cursor.getString(5)),
                                cursor.getStringOrNull(6)
                        )

                        // The !! throws NullPointerException if a link row names a theme outside
                        // this batch.
                        themeMap[link.themeId()]!!.addLink(link)
                    }
                }

        // Only themes with no photo and at least one link are wrapped, which is what ThemePhoto's
        // first-link lookup needs.
        themes
                .filter { it.photo() === null && !it.links().isEmpty() }
                .map { ThemePhoto(it) }
                .run { DataLayerManager.instance!!.documents.attachDocuments(this) }


        // Themes without their own price display the sum of their shades' prices
        val shades = arrayListOf<Shade>()
        // For each theme without a raw price, a copy of the configuration has its theme instance
        // reset and reloaded from that theme. Its shades are then stored as displayed parts and
        // cast to Shade. The cast throws ClassCastException on any other part type.
        val themeShades = themes
                .filter { it.rawPrice() === null }
                .associateWithTo(LinkedHashMap<Theme, List<Shade>>()) { theme ->

                    val displayedConfig = configuration
                            .copy()
                            .also { it.themeInstance().reset(true) }
                            .also { it.themeInstance().loadFrom(theme) }


                    PartsUtils.allShadesFromTheme(displayedConfig, ConfigurationCreatorImpl.instance)
                            .map { part ->
                                displayedConfig.storeDisplayedPart(part)
                                part as Shade
                            }
                            .also { shades += it }
                }



        // Loads price configurations for the shades of all themes in one call. It must run before
        // the fold below, which reads each shade's prices.
        val dataLayer = instance.getDataLayer(DataLayerType.PRICE_CONFIGURATIONS)
        (dataLayer as PriceConfigurationData).loadPriceConfigurations(shades, true)

        themeShades.forEach { (theme, shadesForTheme) ->
            shadesForTheme
                    .fold(BigDecimal.ZERO) { acc, shade ->
                        val price = shade.configuration().prices().parts().priceNoCoeff(shade)
                        acc.add(price)
                    }.run {
                        // compareTo ignores scale, so 0.00 also counts as zero. Shades priced 10
                        // and 15 set a display price of 25; no shades or an all-zero sum leave the
                        // theme untouched.
                        if (compareTo(BigDecimal.ZERO) != 0) {
                            theme.setDisplayPrice(this)
                        }
                    }
        }
    }

    /**
     * Each subscription runs ThemeSubscriber on the computation scheduler. BUFFER keeps every
     * emitted theme while downstream is slow.
     */
    fun observeThemes(target: Configuration, search: ShadeSearchOutput): Flowable<Theme> =
            Flowable.create(ThemeSubscriber(target, search), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())


    val themeQuery: ShadeActions
        get() = instance.storage.catalogView().shadeActions()

    /**
     * require throws IllegalArgumentException when both keys are null. A found theme gets its
     * details loaded; no dressing id or no row gives null.
     */
    fun findTheme(target: Configuration, themeId: Long?, configChoice: String?): Theme? {
        require(themeId != null || configChoice != null) { "Specify at least an id or a config choice to get a theme" }
        target.furniture().dressingId()?.let { dressingId ->
            return themeQuery.searchShades(
                    themeId, configChoice, dressingId, ShadeSearchOutput.empty(), false, ShadeMode.CLASSIC,
                    target.requireCatalog().sorting().dressingThemes
            ).use {
                if (it.moveToNext()) readTheme(it, target, true, Theme.ThemeTempData()) else null
            }
        }
        return null
    }

    inner class ThemeSubscriber constructor(
            private val configuration: Configuration,
            private val search: ShadeSearchOutput) : FlowableOnSubscribe<Theme> {

        override fun subscribe(subscriber: FlowableEmitter<Theme>) {
            // Without a dressing id, the stream completes with no items.
            if (configuration.furniture().dressingId() == null) {
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } else {
                themeQuery.searchShades(
                        null,
                        null,
                        configuration.furniture().dressingId()!!,
                        search,
                        false,
                        ShadeMode.CLASSIC,
                        configuration.requireCatalog().sorting().dressingThemes
                ).use { themeCursor ->
                    try {
                        // One temp object is refilled by readTheme for every row of the stream.
                        val tempData = Theme.ThemeTempData()
                        val builder = CursorListBuilder<Theme>(50)
                        builder.withCursor(themeCursor)
                        // Each list the builder delivers gets its links, photos and prices loaded
                        // once. ThemeReader passes false for loadExtra, so this is the only detail
                        // load for those themes.
                        builder.withListAction(ThemesLoadedAction(subscriber))
                        builder.withExtractor(ThemeReader(tempData))
                        builder.withSubscriber(subscriber)
                        builder.collectResults()
                        // Completes only while the subscriber is still active. Any exception
                        // thrown while collecting goes to onError instead, and use closes the
                        // cursor in both cases.
                        if (!subscriber.isCancelled) {
                            subscriber.onComplete()
                        }
                    } catch (ex: Exception) {
                        subscriber.onError(ex)
                    }
                }
            }
        }

        inner class ThemeReader(val data: Theme.ThemeTempData) : (DbRow) -> Theme {
            override fun invoke(input: DbRow): Theme {
                return readTheme(input, configuration, false, data)
            }
        }

        inner class ThemesLoadedAction(private val subscriber: FlowableEmitter<Theme>) : (List<Theme>) -> Unit {
            override fun invoke(themes: List<Theme>) {
                loadThemeDetails(configuration, themes)
            }
        }
    }


    /**
     * Expects columns id, name, reference, nullable price, default flag, container id, position
     * and nullable config choice. A null price is what makes loadThemeDetails compute a display
     * price.
     */
    fun readTheme(cursor: DbRow, configuration: Configuration, loadExtra: Boolean, data: Theme.ThemeTempData): Theme {
        data.id = cursor.getLong(0)
        data.name = cursor.getString(1)
        data.reference = cursor.getString(2)
        data.price = cursor.getBigDecimalOrNull(3)
        data.isDefault = cursor.getBoolean(4)
        data.containerId = cursor.getLong(5)
        data.position = cursor.getLong(6)
        data.configChoice = cursor.getStringOrNull(7)
        val theme = Theme(data)
        theme.linkTo(configuration)
        if (loadExtra) {
            loadThemeDetails(configuration, listOf(theme))
        }
        return theme
    }
}
