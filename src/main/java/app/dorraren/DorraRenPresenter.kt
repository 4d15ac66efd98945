/*
 * Backs a chooser of shades, accessories and themes for the configurations of the controller's
 * assembly. Search methods build RxJava pipelines that turn the chooser configuration's entries
 * into one SearchResult, while the apply, select and clear methods act at once on the controller's
 * model and scene controller. Nearly every call runs inside withController, and where that yields
 * null the reactive methods fall back to an error, an empty Maybe or zero, while the list methods
 * return what they gathered, possibly nothing. The preloader shares the same controller through
 * setController and clearController. Category helpers turn shade categories into per-section id
 * sets, trees and collapsed single-child chains, and assignDefaultShades uses them to pick each
 * section's starting category.
 */
package app.dorraren

import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import app.metrics.load.PartsMetrics
import app.metrics.parts.PartsLoadingEvent
import app.controller2.AppController
import analytics.furniture.Analytics
import app.dorraren.DorraRen.Category2
import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.ChooserRequest
import app.dorraren.DorraRen.PartGroup
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.PartLoadingInfo
import app.dorraren.DorraRen.SearchResult
import app.dorraren.DorraRen.Section
import app.configuration.ConfigPoint
import app.common.Pair2
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import app.configuration.loading.unloading.ConfigureModelAction
import app.command.CommandFactory
import app.command.action.CmdRotateTexture
import app.project.edit.PartAddingData
import app.project.edit.PartRemovingData
import app.targets.loader.ConfigurationCreatorImpl
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.util.LinkedHashSet

/**
 * Implements DorraRen on top of ControllerHolder and hands target lookups to
 * preloadImplementation, which also receives every controller change made here.
 */
class DorraRenPresenter(
    val preloadImplementation: ChooserPreloader
) : ControllerHolder(), DorraRen, TargetLoaderFactory {
    /**
     * Gives the same request as emptyTargets, taken straight from the preloader.
     */
    fun getChooserState(): ChooserRequest =
        preloadImplementation.emptyTargets

    /**
     * Theme search: themes observed for the assembly's first configuration become items, then one
     * category, then a filtered SearchResult whose category ids come from the same shade search.
     */
    override fun searchParts(chooserConfiguration: ChooserConfiguration): Single<SearchResult> {
        return withController { controller -> with(controller) {
            val assembly = this.assembly().allConfigurations()

            // With no configuration in the assembly the result is an empty SearchResult, and
            // DataLayer is never touched.
            if (assembly.isEmpty()) {
                return@withController Single.just(SearchResult(ArrayList(), ArrayList()))
            }

            // Only the first configuration drives the theme search; any other configuration of the
            // assembly is not consulted.
            val assemblyConfiguration = assembly[0]

            // The same simplified shade search output feeds observeThemes and CategoryIdsApplier,
            // so the category ids applied at the end match the search that produced the themes.
            val shadeSearch = sceneController.getShadeSearch(chooserConfiguration.loadingInfo)
                .simplifiedOutput()

            // DataLayer.instance must be set before this call, because the !! throws otherwise;
            // the themes are collected to a list and turned back into a one-element Flowable so
            // that ThemeListToCategory sees them all at once.
            DataLayer.instance!!.getDressingThemes().observeThemes(assemblyConfiguration, shadeSearch)
                .map(ThemeToDorraRenItem)
                .toList()
                .toFlowable()
                .map(ThemeListToCategory)
                .mapFilteredItems(
                    chooserConfiguration,
                    ThemeInstancesMapper(this@DorraRenPresenter, assemblyConfiguration)
                )
                .map(CategoryIdsApplier<Any, Any>(shadeSearch))
        } } ?: Single.error(IllegalStateException("Controller not available"))
    }

    override fun searchPartsWithPrice(
        chooserConfiguration: ChooserConfiguration,
        totalPrice: BigDecimal,
        includeThemes: Boolean
    ): Single<SearchResult> {
        return withController { controller -> with(controller) {
            // The metric start is recorded before the configuration lookup, so it is logged even
            // when the lookup fails.
            PartsMetrics.record(PartsLoadingEvent.DB_LOAD_START)

            // The configuration is keyed by the chooser's loadingInfo.id; a missing one makes the
            // block return null, which the elvis below turns into a failed Single.
            val assemblyConfiguration = assembly().configurations[chooserConfiguration.loadingInfo.id]
                ?: return@withController null
            // Without themes an empty shade search output is used, so ShadeSearchRequest and
            // CategoryIdsApplier filter against no categories.
            val shadeCategories = when {
                includeThemes -> sceneController.getShadeSearch(chooserConfiguration.loadingInfo).simplifiedOutput()
                else -> ShadeSearch.ShadeSearchOutput.empty()
            }
            // cache() is needed because this Flowable is subscribed twice, once as the zip source
            // and once under concatMap; both then see the same filtered entries, iterated once.
            val locationDataObservable = Flowable.fromIterable(chooserConfiguration.entries)
                .filter(ShadeSearchRequest(shadeCategories))
                .cache()
            // concatMap keeps the order of the entries, which the zip below depends on to pair
            // each entry with its own loaded locations.
            val locationIds = locationDataObservable.concatMap(
                LocationLoader(this@DorraRenPresenter, assemblyConfiguration, shadeCategories)
            )
            // zipWith pairs entry n with the nth loader result; the pairs are gathered into one
            // list and flattened again by LocationsFlattener.
            val shadeSearchResults = locationDataObservable.zipWith(locationIds, ShadeTreeCombiner)
                .toList()
                .flattenAsFlowable(LocationsFlattener(this@DorraRenPresenter))

            shadeSearchResults
                .mapFilteredItems(
                    chooserConfiguration,
                    ShadeInstancesMapper(this@DorraRenPresenter, assemblyConfiguration)
                )
                .map(CategoryIdsApplier<Any, Any>(shadeCategories))
        } } ?: Single.error(IllegalStateException("No controller available"))
    }

    /**
     * Builds a one-group THEMES configuration synchronously: a group with id 0, no instances and
     * an empty name, whose theme flag comes from ModelConfiguration.
     */
    override fun observeChooser(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration> {
        val sections = listOf(
            PartGroup(0L, emptyList(), "", null, ModelConfiguration.isThemeSearchEnabled, false, false)
        )
        val title = if (sections.size == 1) sections[0].name else null

        val configuration = ChooserConfiguration(ChooserTab.THEMES, sections, "", partLoadingInfo)

        return Maybe.just(configuration)
    }

    override fun observeSectionsFor(info: PartLoadingInfo): Maybe<ChooserConfiguration> {
        // The loader object runs against the controller; without a result the chooser gets an
        // empty Maybe instead of an error.
        return withController(AccessoryTargetsLoader(info)) ?: Maybe.empty()
    }

    override fun observeTargets(info: PartLoadingInfo): Maybe<ChooserConfiguration> {
        return withController(ShadeTargetsLoader(info)) ?: Maybe.empty()
    }

    /**
     * Collects items for each resolved shade target of the chooser entries, and returns an empty
     * list when the configuration or controller is not available.
     */
    override fun chooserItems(
        chooserConfiguration: ChooserConfiguration,
        chooserSections: List<Section>
    ): List<DorraRenItem> {
        val resultItems: MutableList<DorraRenItem> = ArrayList()

        withController { controller -> with(controller) {
            val assemblyConfiguration =
                assembly().configurations[chooserConfiguration.loadingInfo.id]
                    ?: return@withController
            // Sections without a group end up under key 0, as mapSectionsByNumber does.
            val indexBySectionNumber = mapSectionsByNumber(chooserSections)

            for (section in chooserConfiguration.entries) {
                for (target in section.instances) {
                    // A target whose shade does not resolve is skipped, so it adds no item at all.
                    val shade = sceneController.resolvePart(
                        assemblyConfiguration.instanceId(),
                        target,
                        ModelType.shade,
                        true
                    ) ?: continue
                    val sectionNumber = section.id
                    val correspondingSection = indexBySectionNumber[sectionNumber]
                    // An entry with no matching chooser section gets a new item built from the
                    // resolved shade; otherwise only that section's items whose part or theme id
                    // equals the shade's id are kept, e.g. shade id 12 keeps the items with id 12
                    // only.
                    if (correspondingSection == null) {
                        resultItems.add(DorraRenItem(section.id, shade))
                    } else {
                        val filteredItems = filterItemsForPart(correspondingSection, shade.id())
                        resultItems.addAll(filteredItems)
                    }
                }
            }
        } }

        return resultItems
    }

    override fun loadConfigurableTargets(target: ConfigPoint): Single<List<ConfigurableTarget<*>>> {
        // The error Single for a missing controller is also subscribed on the computation
        // scheduler, so the error arrives there too.
        val rawSingle = withController(ConfigurationsByIdsOp(target))
            ?: Single.error(IllegalStateException("No controller available"))
        return rawSingle.subscribeOn(Schedulers.computation())
    }

    override fun searchShades(chooserConfiguration: ChooserConfiguration): Single<SearchResult> {
        return withController { controller -> with(controller) {
            PartsMetrics.record(PartsLoadingEvent.DB_LOAD_START)

            // A configuration that is not found makes the block return null. The elvis then returns
            // a failed Single with "Controller is not ready".
            val assemblyConfiguration =
                assembly().configurations[chooserConfiguration.loadingInfo.id] ?: return@withController null

            // Cached for the same reason as in searchPartsWithPrice: the entries feed both sides
            // of the zip.
            val sectionObservable = Flowable.fromIterable(chooserConfiguration.entries).cache()
            // Each entry is paired by position with what SectionMapper produced for it, then all
            // pairs are gathered before LocationsMapper flattens them.
            val searchResult = sectionObservable
                .zipWith(sectionObservable.concatMap(SectionMapper(assemblyConfiguration)), SectionPairCombiner)
                .toList()
                .flattenAsFlowable(LocationsMapper(assemblyConfiguration))

            searchResult
                .mapFilteredItems(chooserConfiguration, SectionItemsMapper)
                .map(SearchResultsMapper)
        } } ?: Single.error(IllegalStateException("Controller is not ready"))
    }

    /**
     * Gathers every emitted value into one list and maps it once, so the result is a Single; an
     * empty upstream still reaches FilteredItemsMapper as an empty list.
     */
    private fun <T, R : Category> Flowable<T>.mapFilteredItems(
        chooserConfiguration: ChooserConfiguration,
        partInstances: (T) -> R
    ) = toList().map(FilteredItemsMapper(this@DorraRenPresenter, chooserConfiguration, partInstances))

    override fun categoriesOf(
        list: List<DorraRenItem>,
        section: Section
    ): List<Category2> {
        // Without a group the section has no categories.
        val sectionInfo = section.group ?: return emptyList()

        val out = ArrayList<Category2>()
        val items = list ?: (chooserItems(section.chooserConfiguration, listOf(section)))

        // Only items of this section's group count; buildShadeCategoryMap then adds the parents of
        // each category, as inheritsCategory is true.
        val sectionItems = items.filter { it.sectionNumber() == sectionInfo.id }
        val shadeCategoriesBySection = buildShadeCategoryMap(sectionItems, true)
        val categories = shadeCategoriesBySection[sectionInfo.id] ?: return out

        // Ids come in insertion order, own category before its parents, e.g. category 5 with
        // parent 2 gives 5 then 2; ids absent from the section's content are skipped.
        for (categoryId in categories) {
            val cat = section.content.findById(categoryId) ?: continue
            out.add(cat)
        }

        return out
    }

    override fun applyItem(
        item: DorraRenItem,
        chooserConfiguration: ChooserConfiguration,
        autoApplyMode: AutoApplyMode
    ) {
        withController { controller -> with(controller) {
            // Configuration ids not found in the assembly are dropped without error.
            val assemblyConfigurations = chooserConfiguration.loadingInfo.ids
                .mapNotNull { configurationId -> assembly().configurations[configurationId] }

            // several configurations are updated at once: their parts are always auto-applied
            val mode =
                if (assemblyConfigurations.size > 1) AutoApplyMode.FORCE_AUTOAPPLY
                else autoApplyMode

            // Each configuration receives its own remapped copy of the item, and analytics are
            // logged per configuration.
            for (assemblyConfiguration in assemblyConfigurations) {
                val remappedItem = item.remapToConfigurationIfRequired(assemblyConfiguration)
                // Stays empty for shades and themes; only the accessory branch fills it.
                var associatedData = Pair2<List<Long>, List<PartInstance>>(emptyList(), emptyList())
                Analytics.dorraRen.itemApplied(remappedItem, assemblyConfiguration.furniture())

                when (item.type()) {
                    DorraRenItem.DorraRenItemType.PART_ITEM -> {
                        // A shade goes into the theme instance and an accessory into the assembly
                        // theme instance; any other part type throws before anything is applied to
                        // that configuration.
                        when (remappedItem.part().partType()) {
                            ModelType.shade ->
                                assemblyConfiguration.themeInstance().applyPart(remappedItem.part())
                            ModelType.accessory -> {
                                val applied = assemblyConfiguration.assemblyThemeInstance()
                                    .applyPart(remappedItem.part())
                                val targetIds = ArrayList<Long>()
                                val instances = ArrayList<PartInstance>()
                                // Every chooser instance other than the part's own relationship
                                // becomes a further target; when the accessory was applied its
                                // current accessory is cleared there first, e.g. instances A, B, C
                                // with the part on B gives targets A and C.
                                for (section in chooserConfiguration.entries) {
                                    for (instance in section.instances) {
                                        if (remappedItem.part().relationship() != instance) {
                                            if (applied) {
                                                assemblyConfiguration.assemblyThemeInstance()
                                                    .clearTarget(Modifiable.ModifiableType.ACCESSORIES, instance)
                                            }
                                            targetIds.add(instance.compatibility().targetId)
                                            instances.add(instance)
                                        }
                                    }
                                }
                                associatedData = Pair2(targetIds, instances)
                            }
                            else -> throw IllegalArgumentException(
                                "Unsupported part type ${remappedItem.part().partType()}"
                            )
                        }
                        // Inside with(controller) this resolves to the private
                        // ConfiguratorController.applyItem below, which builds the adding request.
                        this.applyItem(
                            assemblyConfiguration.instanceId(),
                            remappedItem,
                            associatedData.first,
                            associatedData.second,
                            mode
                        )
                    }
                    DorraRenItem.DorraRenItemType.THEME_ITEM ->
                        this.applyItem(
                            assemblyConfiguration.instanceId(),
                            remappedItem,
                            associatedData.first,
                            associatedData.second,
                            mode
                        )
                    else -> throw IllegalArgumentException("Unsupported item type ${remappedItem.type()}")
                }
            }
        } }
    }

    override fun applySection(
        sectionData: Section,
        includeThemes: Boolean,
        autoApplyMode: AutoApplyMode
    ) {
        // Only the SHADES tab rotates or clears anything; other tabs return at once.
        if (sectionData.chooserConfiguration.type != ChooserTab.SHADES) return
        withController { controller -> with(controller) {
            val sectionInfo = sectionData.group ?: return@withController

            // The chooser's primary configuration id is the source for remapping each target into
            // the other configurations.
            val configId = sectionData.chooserConfiguration.loadingInfo.id
            val assemblyConfigurations = sectionData.chooserConfiguration.loadingInfo.ids
                .mapNotNull { configurationId -> assembly().configurations[configurationId] }

            // For each target, every configuration is handled in turn: the instance is remapped,
            // then either its original rotation is cleared or the shade is rotated, depending on
            // the group's flag.
            for (target in sectionInfo.instances) {
                for (assemblyConfiguration in assemblyConfigurations) {
                    val instance = findTargetInstance(
                        configId, assemblyConfiguration, Modifiable.ModifiableType.SHADES, target
                    )
                    if (sectionInfo.clearOriginalRotation) {
                        clearOriginalRotation(
                            assemblyConfiguration.instanceId(), instance, includeThemes, autoApplyMode
                        )
                    } else {
                        rotateShade(assemblyConfiguration.instanceId(), instance)
                    }
                }
            }
        } }
    }

    /**
     * Keeps shade parts and theme items from the chooser sections that match an entry; accessory
     * parts and items without a type are left out.
     */
    override fun searchItems(
        chooserConfiguration: ChooserConfiguration,
        chooserSections: List<Section>
    ): List<DorraRenItem> {
        val resultItems: MutableList<DorraRenItem> = ArrayList()
        withController { controller -> with(controller) {
            val assemblyConfigurations = chooserConfiguration.loadingInfo.ids
                .mapNotNull { configurationId -> assembly().configurations[configurationId] }

            // The section items are gathered once per resolved configuration, so with two
            // configurations each kept item is added twice.
            for (assemblyConfiguration in assemblyConfigurations) {
                val indexBySectionNumber = mapSectionsByNumber(chooserSections)

                for (section in chooserConfiguration.entries) {
                    val sectionNumber = section.id
                    // Unlike chooserItems, an entry with no matching chooser section adds nothing.
                    val correspondingSection = indexBySectionNumber[sectionNumber] ?: continue
                    for (item in correspondingSection.items) {
                        val itemType = item.type() ?: continue

                        when (itemType) {
                            DorraRenItem.DorraRenItemType.PART_ITEM ->
                                if (item.part().partType() === ModelType.shade) {
                                    resultItems.add(item)
                                }
                            DorraRenItem.DorraRenItemType.THEME_ITEM ->
                                resultItems.add(item)
                            else -> {}
                        }
                    }
                }

            }
        } }

        return resultItems
    }

    override fun flattenItems(chooserSections: List<Section>): List<DorraRenItem> {
        // Filled by side effect inside withController and returned as is, so it stays empty when
        // the controller is not available.
        val resultItems: MutableList<DorraRenItem> = ArrayList()
        // The chooser's current items are the theme that every configuration shares.
        withController(ThemeChooserBuilder(this, chooserSections, resultItems))

        return resultItems
    }

    override fun selectSection(section: Section) {
        // Picks the default shade category for this one section.
        assignDefaultShades(section.chooserConfiguration, listOf(section))
    }

    override fun unselectItem(item: DorraRenItem) {
        withController { controller -> with(controller) {
            // Only part items are removed; clearTarget returns early for themes.
            clearTarget(item)
        } }
    }

    override fun selectItem(item: DorraRenItem) {
        withController(ItemDeselector)
    }

    override fun setController(controller: ConfiguratorController) {
        // Both the presenter and the preloader hold the same controller, so targets and searches
        // work on one assembly.
        super.setController(controller)
        preloadImplementation.setController(controller)
    }

    fun clearController() {
        // Unsets the controller here and in the preloader together, keeping them in step.
        controller = null
        preloadImplementation.controller = null
    }

    override val emptyTargets: ChooserRequest
        get() = preloadImplementation.emptyTargets

    override fun targetsFor(target: ConfigPoint): ChooserRequest? {
        return preloadImplementation.targetsFor(target)
    }

    override fun countPartsForChooser(chooserConfiguration: ChooserConfiguration?): Single<Long> {
        // The chooser configuration must not be null, because the !! throws otherwise; without a
        // controller the count is zero rather than an error.
        return withController(ShadeSearchLoader(chooserConfiguration!!)) ?: Single.just(0L)
    }

    override fun countParts(chooserConfiguration: ChooserConfiguration): Single<Long> {
        // Unlike countPartsForChooser, a missing controller gives a failed Single here.
        return withController(ShadeSearchComputer(chooserConfiguration))
            ?: Single.error(IllegalStateException("Controller not available"))
    }

    /**
     * Applies a chooser item to the configuration [configId]. A part is loaded with the default
     * parts it brings (ConfigureModelAction over the chooser's other [targetIds]); the parts on the
     * other targets ([instances]) are the pending ones. A theme item loads the theme in the
     * configuration and applies the shades it implies.
     */
    private fun ConfiguratorController.applyItem(
        configId: Long,
        item: DorraRenItem,
        targetIds: List<Long>,
        instances: List<PartInstance>,
        mode: AutoApplyMode
    ) {
        // The request is bound to this controller and configuration; the chooser item and mode
        // travel with it to the model.
        val request = PartAddingData(this, configId)
        request.chooserItem = item
        request.autoApplyMode = mode
        // The theme branch returns before request.part is set, so a theme never goes through
        // ConfigureModelAction.
        if (item.type() == DorraRenItem.DorraRenItemType.THEME_ITEM) {
            // The theme is loaded in the request's copy, whose shades it sets, and in the shown
            // configuration, where its load ends (ConfiguratorModel.onPartDisplayed).
            request.config.themeInstance().loadFrom(item.theme())
            request.originalConfig.themeInstance().loadFrom(item.theme())
            // The lambda reads request.config, so the theme must be loaded into it first; the
            // shades it yields are those implied by the loaded theme.
            model.addPart(this, request, {
                PartsUtils.allShadesFromTheme(request.config, ConfigurationCreatorImpl.instance)
            }, emptyList<BasePart<*>>())
            return
        }
        request.part = item.part()
        // Pending parts are the accessories resolved on the other instances; instances without one
        // are dropped.
        val pendingParts = instances.mapNotNull { instance ->
            sceneController.resolvePart(configId, instance, ModelType.accessory, true)
        }
        model.withController(ConfigureModelAction(model, request, targetIds, pendingParts))
    }

    /**
     * Rotates the shade at [instance] of the configuration [configId] by its zone's increment
     * (PartsUtils.shadeRotationData with the configurator's auto apply mode): the new offset turns
     * the shades' textures in 3D (CmdRotateTexture on the configuration's object), the
     * configuration is marked changed and the scene's listener is told.
     */
    private fun ConfiguratorController.rotateShade(configId: Long, instance: PartInstance) {
        // A configuration missing from the scene state makes the rotation a no-op.
        val configuration = sceneController.currentState.getConfiguration(configId) ?: return
        // When PartsUtils gives no rotation data, no command is queued and nothing is marked
        // changed.
        val rotation = PartsUtils.shadeRotationData(
            configuration, instance, false, configPointController().autoApplyMode
        ) ?: return
        val factory = CommandFactory.instance
        val command = CmdRotateTexture(factory.project)
        command.furnitureId = configId
        command.angle = rotation.newRotationOffset
        command.targets = rotation.rotations
            .map { CmdRotateTexture.RotateTarget(it.target, it.parentId) }
            .toTypedArray()
        // Failures of the rotation command go to SilentErrorLogger instead of the default
        // handling.
        command.onFail = SilentErrorLogger
        factory.addCommand(command)
        // The configuration is marked changed on the shade's parent before the listener is told of
        // the new rotation.
        sceneController.markChanged(configId, instance.location().parentId)
        sceneController.listener.onRotationChanged(configuration, rotation)
    }

    /**
     * Clears the original rotation (the rotated instance state, which forces the shade's angle) of
     * the parent of [instance] in the configuration [configId], so that the shade shows its own
     * offset; with auto apply (the zone's rule, as for a rotation) the parents of every shade on
     * the same zone are cleared too. The configuration is marked changed and shown again.
     */
    private fun ConfiguratorController.clearOriginalRotation(
        configId: Long,
        instance: PartInstance,
        includeThemes: Boolean,
        autoApplyMode: AutoApplyMode
    ) {
        // Nothing is cleared when the scene state has no such configuration.
        val configuration = sceneController.currentState.getConfiguration(configId) ?: return
        val parentId = instance.location().parentId
        val zoneId = instance.compatibility().targetId
        // Either lookup may return null; with no zone only the instance's own parent is cleared.
        val zone = configuration.modifiableForInstanceId(parentId, false)
            ?.targets<Zone>(Modifiable.ModifiableType.SHADES)?.get(zoneId)
        // A set, so a parent holding several shades of the zone is cleared once, e.g. shades under
        // parents 3, 3 and 8 clear 3 and 8, with the instance's own parent always first.
        val parentIds = LinkedHashSet<Long>()
        parentIds.add(parentId)
        if (zone != null && autoApplyMode.autoApplies(zone.autoApplyEverywhere())) {
            for (shade in configuration.shades().values) {
                // Only shades on the same zone id as the instance are gathered.
                if (shade.relationship().compatibility().targetId == zoneId) {
                    parentIds.add(shade.relationship().location().parentId)
                }
            }
        }
        for (id in parentIds) {
            configuration.instanceState(id).setRotated(false)
        }
        sceneController.markChanged(configId, parentId)
        // The listener reloads just this configuration, with empty lists for the other changes.
        sceneController.listener.onProjectReloaded(
            currentState().project, false, emptyList(), listOf(configuration), emptyList(), true
        )
    }

    /** Removes the item's part from the configuration that holds it; a theme item has none. */
    private fun ConfiguratorController.clearTarget(item: DorraRenItem) {
        if (item.type() != DorraRenItem.DorraRenItemType.PART_ITEM) return
        val part = item.part()
        // The request targets the part's own configuration, not the chooser's, so a remapped copy
        // is removed where it is linked.
        val request = PartRemovingData(this, part.configuration().instanceId())
        request.part = part
        request.chooserItem = item
        model.removePart(request, true)
    }

    /**
     * Pairs a part group with the list of categories built for it; mapFilteredItems produces
     * values of this type.
     */
    class Category(
        var section: PartGroup? = null,
        var categories: MutableList<Category2> = mutableListOf()
    )

    /**
     * Part items of another configuration are copied onto the matching target of
     * assemblyConfiguration; theme items are rebuilt from their theme.
     */
    private fun DorraRenItem.remapToConfigurationIfRequired(assemblyConfiguration: Configuration): DorraRenItem {
        return when (type()) {
            DorraRenItem.DorraRenItemType.PART_ITEM -> {
                val part = part()
                val rootConfigurationId = part.configuration().instanceId()
                // The part type is checked first, so an unsupported type throws even when no
                // remapping would be needed.
                val remapType = when (part.partType()) {
                    ModelType.accessory -> Modifiable.ModifiableType.ACCESSORIES
                    ModelType.shade -> Modifiable.ModifiableType.SHADES
                    else -> throw IllegalArgumentException("Unsupported part type ${part.partType()}")
                }
                // A part already in this configuration is returned unchanged.
                if (rootConfigurationId == assemblyConfiguration.instanceId()) return this
                val originalRelationship = part.relationship()

                val instance = findTargetInstance(
                    rootConfigurationId, assemblyConfiguration, remapType, originalRelationship
                )
                // The copy is placed on the remapped instance and linked to the target
                // configuration, and keeps the original section number.
                val copiedPart = part().copyWithoutRuntimeInfo(instance)
                copiedPart.linkTo(assemblyConfiguration)
                DorraRenItem(sectionNumber(), copiedPart)
            }
            // A theme item is always rebuilt as a new item, even for the same configuration.
            DorraRenItem.DorraRenItemType.THEME_ITEM -> DorraRenItem(theme())
            else -> throw IllegalArgumentException("Unsupported item type ${type()}")
        }
    }

    fun searchItems(
        configuration: Configuration,
        partLoadingInfo: PartLoadingInfo,
        shadeIds: Set<Long>
    ): List<SearchItem> {
        val result = ArrayList<SearchItem>()
        // SearchItemsBuilder fills result inside the controller call; without one the list comes
        // back empty.
        withController(SearchItemsBuilder(configuration, shadeIds, partLoadingInfo, result))
        return result
    }

    override fun partTargetsOf(targetAccessory: Accessory, entityId: Long): PartLoadingInfo {
        return preloadImplementation.partTargetsOf(targetAccessory, entityId)
    }

    /**
     * Maps each section number to the ids of the categories of its shade parts, in insertion
     * order.
     */
    fun buildShadeCategoryMap(
        items: List<DorraRenItem>,
        inheritsCategory: Boolean
    ): Map<Long, Set<Long>> {
        val shadeCategoriesBySection = LinkedHashMap<Long, MutableSet<Long>>()

        for (item in items) {
            // Accessory parts and themes are skipped, so a section holding only those gets no
            // entry.
            if (item.type() != DorraRenItem.DorraRenItemType.PART_ITEM || item.part()
                    .partType() !== ModelType.shade
            ) continue
            val shadeCategories = shadeCategoriesBySection.getOrPut(item.sectionNumber()) { LinkedHashSet() }

            val shade = item.part() as Shade

            if (shade.shadeCategories().isEmpty()) {
                // shades without any category are grouped under a placeholder id
                shadeCategories.add(-2L)
                continue
            }

            for (shadeCategory in shade.shadeCategories()) {
                shadeCategories.add(shadeCategory.id())

                // Example: category 7 with parent 4 whose parent is 1 adds 7, 4, 1 when inheriting
                // and only 7 otherwise.
                if (!inheritsCategory) continue

                var parentCategory = shadeCategory.parent()
                while (parentCategory != null) {
                    shadeCategories.add(parentCategory.id())
                    parentCategory = parentCategory.parent()
                }
            }
        }
        return shadeCategoriesBySection
    }

    /**
     * Builds or reuses the Category2 for shadeCategory and links it under its ancestors, filling
     * three shared maps: all categories by id, requested leaves by id and root categories by id.
     */
    fun buildCategoryTree(
        shadeCategory: ShadeCategory,
        inheritMode: Boolean,
        idToCategories: MutableMap<Long, Category2>,
        idToChildren: MutableMap<Long, Category2>,
        idToAnchors: MutableMap<Long, Category2>
    ): Category2 {
        val existing = idToCategories[shadeCategory.id()]

        // Memoized by id: a category seen before is returned without being added to a parent
        // again, so each child is linked to its parent once.
        if (existing != null) return existing

        val id = shadeCategory.id()
        val category = Category2(
            Category2.CategoryType.SHADE,
            id,
            false,
            shadeCategory.name(),
            shadeCategory.nameWithParents(),
            shadeCategory.photo()
        )
        category.shadeCategory = shadeCategory
        idToCategories[id] = category

        // Parents are built with inheritMode true, so only the requested category enters
        // idToChildren; a category first built as someone's parent stays out of it even when
        // requested later.
        if (!inheritMode) {
            idToChildren[id] = category
        }

        val parent = shadeCategory.parent()

        // Example: building 7 (parent 4, root 1) creates 1 as an anchor, adds 4 under 1 and 7
        // under 4; building 5 with parent 4 then reuses 4 and adds 5 under it.
        when {
            parent != null ->
                buildCategoryTree(parent, true, idToCategories, idToChildren, idToAnchors)
                    .addSubCategory(category)
            else ->
                idToAnchors[id] = category
        }

        return category
    }

    /**
     * Shortens chains of single-child categories; at the top level the list is cut down to one
     * category, below it each category is overwritten in place.
     */
    fun collapseSingleChildCategories(
        categories: MutableList<Category2>,
        top: Boolean
    ) {
        // At the top only the first category survives; an empty list gets one from
        // DefaultCategoryFactory instead.
        if (top) {
            var topCategory = categories.firstOrNull()
            if (topCategory != null) {
                // A singleRenderMode category is kept as it is; otherwise the chain is followed
                // down while each category has exactly one child.
                if (!topCategory.singleRenderMode) {
                    // follow chains of categories having a single child
                    var current: Category2 = topCategory
                    var collapsed: Category2? = null
                    while (collapsed == null) {
                        if (current.hasSubCategories() && current.subCategories.size == 1) {
                            current = current.subCategories.first()
                            continue
                        }
                        collapsed = current
                    }
                    // The deepest category is copied into a new Category2, so the tree's original
                    // objects are left as they were, e.g. A with only child B whose children are X
                    // and Y becomes a copy of B.
                    topCategory = Category2()
                    topCategory.copyFrom(collapsed)
                }
            } else {
                topCategory = DefaultCategoryFactory(categories).invoke()
            }

            // The list is replaced with the single top category before recursing into its
            // children.
            categories.clear()
            categories.add(topCategory)

            if (topCategory.hasSubCategories()) {
                collapseSingleChildCategories(topCategory.subCategories, false)
            }
            return
        }

        for (category in categories) {
            if (!category.hasSubCategories()) continue

            // Below the top level, a category is overwritten in place with the deepest category of
            // its single-child chain. A category with several children is left as it is.
            var deepest = if (category.subCategories.size == 1) category.subCategories.first() else null
            while (deepest != null && deepest.subCategories.size == 1) {
                deepest = deepest.subCategories.first()
            }
            if (deepest != null) {
                category.copyFrom(deepest)
            }
            // Recursion runs over whatever sub-categories the category has after the copy.
            if (category.hasSubCategories()) {
                collapseSingleChildCategories(category.subCategories, false)
            }
        }
    }

    fun assignDefaultShades(
        chooserConfiguration: ChooserConfiguration,
        sectionsData: List<Section>
    ) {
        val emptyItems = listOf<Section>()

        // The VERSION data layer must hold a VersionCache, or the cast throws.
        val versionData = DataLayer.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache
        val sectionsWithDefaultShades = versionData.getVersion().enableDefaultShadeCategory

        // When the version disables default shade categories, no section's current category is
        // touched.
        if (!sectionsWithDefaultShades) return

        // Read through AppController's API client rather than the controller, so the configuration
        // may be null here.
        val assemblyConfiguration =
            AppController.getApiClient().assembly().configurations[chooserConfiguration.loadingInfo.id]

        // The tab chooses how the items are gathered; any other tab throws.
        val chooserItems = when (chooserConfiguration.type) {
            ChooserTab.ACCESSORIES -> searchItems(chooserConfiguration, emptyItems)
            ChooserTab.SHADES -> chooserItems(chooserConfiguration, sectionsData)
            ChooserTab.THEMES -> flattenItems(emptyItems)
            else -> throw IllegalArgumentException("Unsupported configuration type : ${chooserConfiguration.type}")
        }

        // Without inheritance, only each shade's own categories are candidates, not their parents.
        val categoryTree = buildShadeCategoryMap(chooserItems, false)

        for (sectionData in sectionsData) {
            var defaultShadeCategory: Category2? = null
            val section = sectionData.group
            if (section != null) {
                val sectionNumber = section.id

                var shadeCategoriesForSection =
                    categoryTree[sectionNumber]

                // When no shade of the section has categories, the furniture's default shade
                // category is the only candidate.
                if (shadeCategoriesForSection == null && assemblyConfiguration != null) {
                    shadeCategoriesForSection =
                        assemblyConfiguration.furniture()
                            ?.defaultShadeCategoryId()
                            ?.let { defaultCategoryId -> setOf(defaultCategoryId) }
                }

                if (shadeCategoriesForSection != null) {
                    // The first candidate id present in the section's content wins, in insertion
                    // order.
                    for (categoryId in shadeCategoriesForSection) {
                        defaultShadeCategory =
                            sectionData.content.findById(categoryId)
                        if (defaultShadeCategory != null) {
                            break
                        }
                    }
                }
            }
            // Assigned even when null, which clears any category previously set on the section.
            sectionData.currentCategory = defaultShadeCategory
        }
    }

    companion object {

        private fun findTargetInstance(
            configId: Long,
            assemblyConfiguration: Configuration,
            modifiableType: Modifiable.ModifiableType,
            instance: PartInstance
        ): PartInstance {
            // Same configuration: the instance is already the right one.
            if (configId == assemblyConfiguration.instanceId()) {
                return instance
            }

            // Remapping matches by target id: the first modifiable of the other configuration that
            // has an overridable target with that id is used.
            val originalTargetId = instance.compatibility().targetId
            val modifiables = assemblyConfiguration.allModifiables()

            for (modifiable in modifiables) {
                val target = modifiable.overridableTargets<BaseTarget>(modifiableType)
                    .firstOrNull { target -> target.id() == originalTargetId }
                    ?: continue

                // Only zones and assembly locations can be remapped; any other target type throws.
                val remapped: PartInstance? = when (target) {
                    is Zone -> PartInstance.from(assemblyConfiguration, modifiable, target)
                    is AssemblyLocation -> PartInstance.from(
                        assemblyConfiguration,
                        modifiable,
                        target
                    )
                    else -> throw IllegalArgumentException("Unsupported target type")
                }
                return remapped
                    ?: throw IllegalArgumentException("Cannot find a matching target for $assemblyConfiguration")
            }
            // No modifiable with a matching target id is an error, not a null result.
            throw IllegalArgumentException("Cannot find a matching target for $assemblyConfiguration")
        }

        /**
         * Keeps the section's items whose part id or theme id equals id; items without a type are
         * skipped.
         */
        fun filterItemsForPart(
            section: Section,
            id: Long
        ): List<DorraRenItem> {
            val sectionItems: MutableList<DorraRenItem> = ArrayList()

            for (item in section.items) {
                val itemType = item.type() ?: continue

                when (itemType) {
                    DorraRenItem.DorraRenItemType.PART_ITEM ->
                        if (item.part().id() == id) {
                            sectionItems.add(item)
                        }
                    DorraRenItem.DorraRenItemType.THEME_ITEM ->
                        if (item.theme().id() == id) {
                            sectionItems.add(item)
                        }
                    else -> {}
                }
            }

            return sectionItems
        }

        /**
         * Indexes sections by their group id; later sections overwrite earlier ones with the same
         * key.
         */
        fun mapSectionsByNumber(chooserSections: List<Section>): Map<Long, Section> {
            val indexBySectionNumber = mutableMapOf<Long, Section>()
            for (s in chooserSections) {
                val partsInfo = s.group
                if (partsInfo != null) {
                    indexBySectionNumber[partsInfo.id] = s
                } else {
                    // Every ungrouped section goes to key 0, so the last one wins, and it shares
                    // that key with a group whose id is 0, such as the one observeChooser builds.
                    indexBySectionNumber[0L] = s
                }
            }
            return indexBySectionNumber
        }
    }
}
