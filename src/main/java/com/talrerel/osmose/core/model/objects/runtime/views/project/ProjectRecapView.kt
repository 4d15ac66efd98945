/*
 * Builds, at construction time, the sorted list of view items that describes one configuration
 * inside a project: the furniture line, the choosers, part lines merged by type, shade extras and
 * headers, each shown or hidden according to a TopBannerMode. Instances come only from the two
 * companion factories, which fix the mode and chooser inputs. Prices and ecotax scale with the
 * mutable quantity. projectPosition is set afterwards by the owning RecapViewsByProject, and
 * mainPhoto, equals, hashCode and compareTo all read it.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project

import app.common.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Zone
import java.io.Serializable
import java.math.BigDecimal

/**
 * Only configuration and project are kept; the other constructor parameters are read during init
 * and never stored.
 */
class ProjectRecapView private constructor(
    val configuration: Configuration,
    private val project: Project,
    selectedAccessory: Accessory?,
    chooserCategories: List<ShadeCategory>,
    selectedShadeCategory: ShadeCategory?,
    usage: TopBannerMode,
    availableShadesFiller: ((ShadeCategory, Shade) -> Unit)?
) : Serializable, Comparable<ProjectRecapView> {
    var id: Long = -1
    /**
     * Starts as ALONE, so mainPhoto prefers the project photo until a group assigns MIDDLE or
     * BOTTOM.
     */
    private var projectPosition = ProjectRecapItemPosition.ALONE
    val items = mutableListOf<ConfigurationViewItem>()
    var quantity = 1

    /**
     * With includeQuantity false this returns the unit price; for example, a price of 12.50 with
     * quantity 3 gives 37.50 by default and 12.50 otherwise.
     */
    fun totalPrice(
        includeQuantity: Boolean = true
    ): BigDecimal =
        configuration.price().run { if (includeQuantity) multiply(BigDecimal.valueOf(quantity.toLong())) else this }

    /**
     * Unlike totalPrice, the ecotax is always multiplied by quantity.
     */
    fun totalEcotax(): BigDecimal =
        configuration.ecotax().multiply(BigDecimal.valueOf(quantity.toLong()))

    /**
     * When the configuration has no furniture, no items are added and the list stays empty.
     */
    init {
        // Each grouped target's baseTarget must be an AssemblyLocation or a Zone, or construction
        // throws IllegalArgumentException.
        val allTargetsByMain = configuration.targets.allTargetsGrouped()
        if (configuration.hasFurniture()) {
            if (!usage.onlyParts) {
                items.add(ConfigurationViewFurniture(usage, configuration))
            }
            if (usage.displayAccessoryChooser) {
                items.add(
                    ConfigurationViewAccessoryChooser(
                        usage,
                        configuration,
                        selectedAccessory
                    )
                )
            }
            if (usage.displayProductChooser && configuration.hasFurniture() && configuration.hasCollection()) {
                items.add(ConfigurationViewProductChooser(usage, configuration))
            }

            // These flags record whether any target of each kind produced at least one visible
            // part, and they decide which headers are added below.
            var hasAssemblyTarget = false
            var hasZoneTarget = false
            for (target in allTargetsByMain) {
                when (val baseTarget = target.baseTarget) {
                    is AssemblyLocation -> {
                        // The non-short-circuit or makes addTarget run for every target, even
                        // after the flag is already true, so every target's parts are added.
                        hasAssemblyTarget = hasAssemblyTarget or addTarget(
                            usage,
                            chooserCategories,
                            selectedShadeCategory,
                            availableShadesFiller,
                            target
                        )
                    }
                    is Zone -> {
                        hasZoneTarget = hasZoneTarget or addTarget(
                            usage,
                            chooserCategories,
                            selectedShadeCategory,
                            availableShadesFiller,
                            target
                        )
                    }
                    else -> throw IllegalArgumentException("Unsupported target $baseTarget")
                }
            }

            // Headers are skipped in parts-only modes.
            if (!usage.onlyParts) {
                val hasThemeWithPrice = configuration.assemblyThemeInstance().hasThemeWithPrice()
                if (hasAssemblyTarget || hasThemeWithPrice) {
                    items.add(ConfigurationViewAccessoryHeader(usage, configuration))
                }
                val hasTheme = configuration.themeInstance().theme() != null
                val shadesConfigurable =
                    configuration.furniture().shadeConfig().isThemeConfigurable || configuration.themeInstance()
                        .hasThemeWithPrice()
                // A shade header appears when a zone target produced parts, or when a theme is set
                // and shades are theme-configurable or priced.
                if (hasZoneTarget || (hasTheme && shadesConfigurable)) {
                    items.add(ConfigurationViewShadeHeader(usage, configuration))
                }
            }
        }
        // The items are sorted by the natural order of ConfigurationViewItem, so the order of the
        // adds above has no effect on the result.
        items.sort()
    }

    /**
     * Resolves the target's instances to parts, filters them, and turns each one into a
     * ConfigurationViewPart that is either added to items or folded into a mergeable item. Returns
     * true when any part passed the filter, even if every part was merged into an existing item.
     */
    private fun addTarget(
        usage: TopBannerMode,
        chooserCategories: List<ShadeCategory>,
        selectedShadeCategory: ShadeCategory?,
        availableShadesFiller: ((ShadeCategory, Shade) -> Unit)?,
        configTarget: ConfigurableTarget<*>
    ): Boolean {
        val isForShades = configTarget.isForShades
        // This is false only for shade targets when the model flag shows non-configurable shades
        // in the recap.
        val canConfig =
            !(isForShades && ModelConfiguration.areNonConfigurableShadesDisplayedInRecap)

        // Instances with no entry in the chosen map are dropped by mapNotNull.
        val listInstancesByMainConfig =
            (if (isForShades) configuration.shades() else configuration.accessories())
        val listParts =
            configTarget.allInstances.mapNotNull { instance -> listInstancesByMainConfig[instance] }

        // Hidden parts are dropped. A visible part on a non-overridable target is kept only if the
        // target has a price, unless canConfig is false; then shades are kept, and accessories are
        // dropped when they are modular and the mode hides modular ones.
        val filterParts = listParts.filter { part ->
            if (part.isUserVisible) {
                when {
                    canConfig && !configTarget.baseTarget.overridable() -> configTarget.hasPrice()
                    isForShades -> true
                    // This cast relies on every non-shade part being an Accessory; any other type
                    // throws ClassCastException.
                    usage.hideModularConfigurations -> !(part as Accessory).isModular
                    else -> true
                }
            } else
                false
        }

        // mainPart is looked up once, then reused, so every later part of this target adds its
        // count to it without any further merge check.
        var mainPart: ConfigurationViewPart? = null
        for (filterPart in filterParts) {
            val viewPart = ConfigurationViewPart(
                usage,
                filterPart,
                configuration
            )
            if (usage.partNamesWithCategories) {
                viewPart.displayCategoriesInName()
            }

            if (mainPart == null) {
                mainPart = items.firstOrNull { configItem ->
                    configItem.type == viewPart.type && configItem is ConfigurationViewPart && configItem.canBeMergedWith(
                        viewPart
                    )
                } as? ConfigurationViewPart
            }

            // If no item can be merged, this part becomes a new line, followed by its shade extras
            // for shade targets. For example, for parts a, b and c, a is added and b and c are
            // counted into it.
            if (mainPart == null) {
                items.add(viewPart)
                if (isForShades) {
                    items.addAll(
                        viewPart.createShadeExtraView(
                            chooserCategories,
                            selectedShadeCategory,
                            availableShadesFiller
                        )
                    )
                }
                mainPart = viewPart
                continue
            }

            mainPart.addCount(viewPart)
        }

        return filterParts.isNotEmpty()
    }

    override fun toString() = "$configuration (x$quantity)"

    /**
     * The project photo is used only when ALONE; otherwise, or when the project photo is null, the
     * configuration photo is returned.
     */
    fun mainPhoto() =
        (if (projectPosition == ProjectRecapItemPosition.ALONE) project.mainPhoto() else null)
            ?: configuration.mainPhoto()

    fun project(): Project = project

    fun projectPosition(): ProjectRecapItemPosition = projectPosition

    fun setProjectPosition(projectPosition: ProjectRecapItemPosition) {
        this.projectPosition = projectPosition
    }

    /**
     * id and items take no part in equality, so views with the same quantity, project, position
     * and configuration are equal.
     */
    override fun equals(other: Any?) =
        other is ProjectRecapView && CommonUtils.equalsNullSafe(
            quantity,
            other.quantity
        ) && CommonUtils.equalsNullSafe(
            project,
            other.project
        ) && projectPosition == other.projectPosition && CommonUtils.equalsNullSafe(
            configuration,
            other.configuration
        )

    /**
     * Combines the same four fields that equals compares, so equal views hash alike.
     */
    override fun hashCode() = CommonUtils.combineHash(
        CommonUtils.combineHash(
            CommonUtils.combineHash(CommonUtils.combineHash(0, quantity), project),
            projectPosition
        ), configuration
    )

    /**
     * Compare primarly with the Project then, if equals, with the Configuration.
     */
    override fun compareTo(other: ProjectRecapView): Int =
        (CommonUtils.compareNullSafe(project, other.project).takeIf { it != 0 }
            ?: CommonUtils.compareNullSafe(configuration, other.configuration)).takeIf { it != 0 }
            ?: quantity.compareTo(other.quantity).takeIf { it != 0 }
            ?: CommonUtils.compareNullSafe(projectPosition, other.projectPosition)

    /**
     * ALONE marks a project with a single configuration; MIDDLE and BOTTOM mark the position in a
     * multi-configuration group, as assigned by RecapViewsByProject.
     */
    enum class ProjectRecapItemPosition {
        ALONE,
        BOTTOM,
        MIDDLE
    }

    companion object {
        /**
         * Builds a plain recap with NO_BANNER, no selected accessory, no chooser categories and no
         * shade filler.
         */
        @JvmStatic
        fun classicUsage(
            configuration: Configuration,
            project: Project
        ) = ProjectRecapView(
            configuration,
            project,
            null,
            emptyList(),
            null,
            TopBannerMode.NO_BANNER,
            null
        )

        /**
         * The banner mode is derived from the configuration, and a shade filler is required here.
         */
        @JvmStatic
        fun forBannerRecap(
            configuration: Configuration,
            project: Project,
            selectedAccessory: Accessory?,
            chooserCategories: List<ShadeCategory>,
            selectedShadeCategory: ShadeCategory?,
            availableShadesFiller: ((ShadeCategory, Shade) -> Unit)
        ) = ProjectRecapView(
            configuration,
            project,
            selectedAccessory,
            chooserCategories,
            selectedShadeCategory,
            TopBannerRecap.bannerMode(configuration),
            availableShadesFiller
        )
    }
}
