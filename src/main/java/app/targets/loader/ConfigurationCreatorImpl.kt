/*
 * Implements ConfigurationCreator by delegating lookups to the DataLayerManager singleton.
 * Configurations are built from a furniture reference. Parts and themes come from its accessory,
 * shade and theme stores. Availability is checked by running catalog search queries and reading
 * the first column of the first row. Constructor flags choose how much accessory and shade data
 * the fill methods load. The lazy companion instances all use globalErrorHandler, which must be
 * assigned before any of them is first read.
 */
package app.targets.loader

import app.common.Pair2
import app.common.function.Mapper
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.ConfigurationCreator
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme

internal class ConfigurationCreatorImpl
/**
 * JvmOverloads generates constructor overloads, so Java callers can omit the trailing defaulted
 * parameters.
 */
@JvmOverloads
internal constructor(
    private val errorHandler: (Throwable) -> Unit,
    private val accessoryFillMode: FillMode = FillMode.ALL,
    private val shadeFillMode: FillMode = FillMode.ALL,
    private val includeAllShades: Boolean = false
) : ConfigurationCreator {

    // Adapts a Mapper into a Kotlin function type, so the theme mappers can be handed to
    // buildFromFurniture as functions.
    private class ThemeResolver internal constructor(private val mapper: Mapper<Configuration, Theme>) :
        (Configuration) -> Theme {
        override fun invoke(input: Configuration): Theme {
            return mapper.call(input)
        }
    }

    // A null themeMappers list is passed on as null rather than as an empty list; otherwise each
    // mapper is wrapped in a ThemeResolver.
    override fun createConfiguration(
        productReference: String,
        themeMappers: List<Mapper<Configuration, Theme>>?,
        withOutdatedOptions: Boolean
    ): Configuration {
        // getInstance() is asserted non-null with !!, so calling this before the data layer exists
        // throws NullPointerException; the same holds for every method below that uses it.
        val configurations = DataLayerManager.getInstance()!!.configurations
        return configurations
            .buildFromFurniture(
                configurations.findFurniture(productReference),
                themeMappers?.map<Mapper<Configuration, Theme>, (Configuration) -> Theme> { ThemeResolver(it) },
                null,
                false,
                withOutdatedOptions
            )
    }

    override fun createPart(target: Configuration, partToDisplay: PartToDisplay): BasePart<*>? {
        val id = partToDisplay.partId
        // partAsText goes into exactly one of ref or configChoice, chosen by usesConfigChoice, and
        // the other is null; for example, with usesConfigChoice true, ref is null and configChoice
        // holds the text.
        val ref = partToDisplay.partAsText.takeUnless { partToDisplay.usesConfigChoice }
        val configChoice =
            partToDisplay.partAsText.takeIf { partToDisplay.usesConfigChoice }

        // Used as an expression, this when must cover every ModifiableType, so adding a new type
        // stops compilation until a branch is added.
        return when (partToDisplay.type) {
            Modifiable.ModifiableType.ACCESSORIES -> DataLayerManager.getInstance()!!
                .accessories
                .getAccessory(
                    target,
                    id,
                    ref,
                    configChoice,
                    partLocation = partToDisplay.partInstance.location(),
                    partCompatibility = partToDisplay.partInstance.compatibility()
                )
            Modifiable.ModifiableType.SHADES -> DataLayerManager.getInstance()!!
                .shades
                .findShade(target, id, ref, configChoice, partToDisplay.partInstance, partToDisplay.parent.surface())
        }
    }

    // Always false, and the two register methods below do nothing.
    override fun needsDiff(): Boolean {
        return false
    }

    override fun registerNewPart(map: Map<Pair2<ModelType, Long>, BasePart<*>>) {
        //No op.
    }

    override fun registerRemovedParts(map: Map<Pair2<ModelType, Long>, BasePart<*>>) {
        //No op.
    }

    // themeId is ignored: the theme is looked up by configuration and configChoice alone, with
    // null passed in its place.
    override fun createTheme(configuration: Configuration, themeId: Long?, configChoice: String): Theme? {
        return DataLayerManager.getInstance()!!
            .dressingThemes
            .findTheme(configuration, null, configChoice)
    }

    // Uses the accessoryFillMode chosen at construction, so instanceWithoutOptions fills with
    // NO_OPTIONS while the default instance fills with ALL.
    override fun fillAccessoryData(catalog: Catalog, accessories: List<Accessory>) {
        val dataLayerManager = DataLayerManager.getInstance()!!
        dataLayerManager.accessories.fillAccessories(accessories, catalog, accessoryFillMode)
    }

    // Unlike fillAccessoryData, this always uses CONSTRUCTION_ONLY, whatever fill mode the
    // constructor received.
    override fun fillConstructionData(catalog: Catalog, accessories: List<Accessory>) {
        val dataLayerManager = DataLayerManager.getInstance()!!
        dataLayerManager.accessories.fillAccessories(
            accessories,
            catalog,
            FillMode.CONSTRUCTION_ONLY
        )
    }

    // catalog is not passed on; the shades are filled from shadeFillMode and includeAllShades
    // alone.
    override fun fillShadesData(catalog: Catalog, shades: List<Shade>) {
        val dataLayerManager = DataLayerManager.getInstance()!!
        dataLayerManager.shades.fillShades(shades, shadeFillMode, includeAllShades)
    }

    // Splits partAsText into ref or configChoice as createPart does, then runs the search query
    // for the part's type.
    override fun isPartAvailable(target: Configuration, partToDisplay: PartToDisplay): Boolean {
        val id = partToDisplay.partId
        val ref = partToDisplay.partAsText.takeUnless { partToDisplay.usesConfigChoice }
        val configChoice =
            partToDisplay.partAsText.takeIf { partToDisplay.usesConfigChoice }
        return when (partToDisplay.type) {
            Modifiable.ModifiableType.ACCESSORIES -> {
                var isPartAvailable = false
                DataLayerManager.getInstance()!!
                    .storage.catalogView().partSearchActions()
                    .addPart(
                        id, ref, configChoice, partToDisplay.partInstance
                    ).use {
                        // Reads column 0 of the first row only, so a query with no rows leaves the
                        // answer false; use closes the result afterwards.
                        if (it.moveToNext()) isPartAvailable = it.getBoolean(0)
                    }
                isPartAvailable
            }
            Modifiable.ModifiableType.SHADES -> {
                var result = false
                DataLayerManager.getInstance()!!
                    .storage.catalogView().shadeSearchActions()
                    .addShade(id, ref, configChoice, partToDisplay.partInstance).use {
                        if (it.moveToNext()) result = it.getBoolean(0)
                    }
                result
            }
        }
    }

    override fun onConfigurationReady(configuration: Configuration) {
        DataLayerManager.getInstance()!!.options.loadForConfiguration(configuration)
    }

    // Forwards to the handler given at construction, which for the companion instances is
    // globalErrorHandler.
    override fun onNonFatalError(error: Throwable) {
        errorHandler(error)
    }

    companion object {
        /**
         * Reading this before assignment throws UninitializedPropertyAccessException, and each
         * instance below keeps the value it had on first access, so later reassignment does not
         * reach instances already built.
         */
        lateinit var globalErrorHandler: (Throwable) -> Unit

        /**
         * JvmName makes Java callers see this getter as defaultInstance().
         */
        @get:JvmName("defaultInstance")
        val instance: ConfigurationCreatorImpl by lazy {
            ConfigurationCreatorImpl(globalErrorHandler)
        }

        val instanceWithAllShades: ConfigurationCreatorImpl by lazy {
            ConfigurationCreatorImpl(globalErrorHandler, includeAllShades = true)
        }

        /**
         * Accessories and shades both fill with NO_OPTIONS, and includeAllShades stays false.
         */
        val instanceWithoutOptions: ConfigurationCreatorImpl by lazy {
            ConfigurationCreatorImpl(globalErrorHandler, FillMode.NO_OPTIONS, FillMode.NO_OPTIONS, false)
        }

        /**
         * Same settings as instanceWithoutOptions, but a separate object built on its own first
         * access.
         */
        val secondInstanceWithoutOptions: ConfigurationCreatorImpl by lazy {
            ConfigurationCreatorImpl(globalErrorHandler, FillMode.NO_OPTIONS, FillMode.NO_OPTIONS, false)
        }

        /**
         * Returns the same lazily built default instance as the instance property.
         */
        fun getInstance() : ConfigurationCreatorImpl = instance
    }
}
