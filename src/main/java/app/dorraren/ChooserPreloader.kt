/*
 * Builds the ChooserRequest that decides which chooser opens for a config point and with which
 * PartLoadingInfo. targetsFor finds the configuration through the controller and fills the info
 * with buildPartLoadingInfo. It then narrows a shades flag and an accessories flag by the point's
 * action, the target type and the allowed locations, and the remaining flags pick the mode.
 * emptyTargets builds a themes request over all configurations, and partTargetsOf builds the shade
 * info for one accessory.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserRequest.ChooserMode.ACCESSORIES
import app.dorraren.DorraRen.ChooserRequest.ChooserMode.ACCESSORY_SHADES
import app.dorraren.DorraRen.ChooserRequest.ChooserMode.BOTH
import app.dorraren.DorraRen.ChooserRequest.ChooserMode.STRUCTURE_SHADES
import app.dorraren.DorraRen.ChooserRequest.ChooserMode.THEMES
import app.dorraren.DorraRen.ChooserRequest
import app.dorraren.DorraRen.PartLoadingInfo
import app.dorraren.DorraRen.PartLoadingInfo.TargetType
import app.configuration.ConfigPoint
import app.controller2.AppController
import app.configuration.ConfigPoint.ConfigPointInfo
import app.ui.poi.PoiViewConfig
import app.visualization.selection.EditRecorder
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation

class ChooserPreloader : ControllerHolder(), TargetLoaderFactory {
    /**
     * Rebuilt on every read. The first configuration id becomes the info id, and all ids, the
     * first included, go into ids: configurations 7 and 9 give id 7 and ids [7, 9]. A null from
     * withController ends in IllegalStateException.
     */
    override val emptyTargets
        get() = withController { controller ->
            controller.sceneController.currentState.project.allConfigurations()
                .map { it.instanceId() }
                .toMutableList()
                .let { list ->
                    if (list.isEmpty()) {
                        throw IllegalStateException("Cannot open theme configuration for 0 configurations.")
                    }
                    val info = PartLoadingInfo(list.first(), EditRecorder.ChangeType.POI_CLASSIC, TargetType.CONFIGURATION)
                    info.ids.addAll(list)
                    ChooserRequest(info, THEMES)
                }
        } ?: throw IllegalStateException("Controller is not ready")

    /**
     * A parentInstanceId of -1 marks a structure target. Any other value is taken as the accessory
     * instance id and kept as sequence, and it must resolve to an accessory or requireNotNull
     * throws IllegalArgumentException.
     */
    fun buildPartLoadingInfo(
        configuration: Configuration,
        configurationIds: List<@JvmSuppressWildcards Long>,
        configPoint: ConfigPointInfo,
    ) = configPoint.run {
        val isStructure = parentInstanceId == -1L
        val info = PartLoadingInfo(configuration.instanceId(), action, if (isStructure) TargetType.STRUCTURE else TargetType.ACCESSORY)
        info.sequence = parentInstanceId
        val accessory: Accessory? = when {
            isStructure -> null
            else -> requireNotNull(
                configuration.accessoryForInstanceId(info.sequence)
            ) { "Cannot find accessory for instance id ${info.sequence}" }
        }
        val modifiable: Modifiable? = accessory

        info.ids.addAll(configurationIds)
        // Structure targets get position 0 and edit the configuration's structure. Accessory
        // targets take their location's level and edit the accessory itself.
        info.position = accessory?.relationship()?.location()?.level ?: 0L
        info.modifiable = modifiable ?: configuration.structure()
        info.targets.addAll(PartInstance.PartTarget.from(useIncrementalAnchors, targets))
        info
    }

    override fun targetsFor(target: ConfigPoint) = withController { controller ->
        val point = target.parentPoint
            ?: throw IllegalArgumentException("Cannot get chooser preload without config point data")
        val id = target.instanceId
        // An unknown configuration makes the whole call return null, so the naming step at the end
        // is skipped as well.
        val configuration = controller.sceneController.currentState.getConfiguration(id) ?: return@withController null
        val info = buildPartLoadingInfo(configuration, target.configurationIds, point)

        val hasTargetNames = point.targetNames.isNotEmpty()
        val hasTargets = point.targets.isNotEmpty()
        // Targets count as defined only when both the id list and the name list are non-empty.
        val hasTargetsDefined = hasTargetNames && hasTargets

        val accessoryConfig = configuration.furniture().accessoryConfig()

        // Both flags start from the furniture's configurable settings, and the mode and type
        // checks below can only switch them off.
        var shadesEnabled = configuration.furniture().shadeConfig().isConfigurable
        var accessoriesEnabled = accessoryConfig.isConfigurable

        // Choosers allowed by the config point mode
        when (point.action.ordinal) {
            0 -> accessoriesEnabled = false
            // For ordinals 1 and 2 the modular toolbar applies to modular furniture and the
            // default toolbar otherwise; if the chosen one has a toolbar, shades are switched off.
            1, 2 -> {
                val toolbar = when {
                    configuration.hasFurniture() && configuration.furniture().isModular -> AppController.modularToolbar
                    else -> AppController.defaultToolbar
                }.value
                if (toolbar.hasToolbar()) {
                    shadesEnabled = false
                }
            }
            // Ordinal 4 keeps both flags, and any ordinal not listed throws.
            4 -> Unit
            else -> throw IllegalArgumentException("Unsupported config point mode : ${point.action}")
        }

        // Choosers allowed by the config point type
        when (target.type.ordinal) {
            // Type ordinals 1 and 2 each drop one chooser, 3 to 6 throw, and any other ordinal
            // keeps both flags.
            1 -> shadesEnabled = false
            2 -> accessoriesEnabled = false
            3, 4, 5, 6 -> throw IllegalArgumentException("Cannot get chooser preload for ${target.type}")
        }

        when {
            hasTargetsDefined -> {
                if (point.targets.size != point.targetNames.size) {
                    throw IllegalArgumentException("Cannot process location ids and names : different list size")
                }
                if (accessoriesEnabled) {
                    // Only target ordinals 0 and 2 are checked against locations; any other target
                    // loses both choosers.
                    if (info.target.ordinal == 0 || info.target.ordinal == 2) {
                        val existingLocations =
                            info.modifiable!!.overridableTargets<AssemblyLocation>(
                                Modifiable.ModifiableType.ACCESSORIES,
                                *info.targetNames.toTypedArray(),
                            )
                        // Shades survive in two cases: no overridable location exists and the
                        // filtered locations are empty or include one that allows a shade panel,
                        // or some overridable location allows one. Two overridable locations that
                        // both refuse a panel give false. Accessories then stay only if at least
                        // one overridable location exists.
                        if (shadesEnabled) {
                            shadesEnabled = when {
                                existingLocations.isEmpty() -> info.modifiable!!.filteredTargets<AssemblyLocation>(
                                    Modifiable.ModifiableType.ACCESSORIES,
                                    *info.targetNames.toTypedArray(),
                                ).run { isEmpty() || any(AssemblyLocation::allowShadePanel) }
                                else -> false
                            } || existingLocations.any(AssemblyLocation::allowShadePanel)
                        }
                        accessoriesEnabled = existingLocations.isNotEmpty()
                    } else {
                        shadesEnabled = false
                        accessoriesEnabled = false
                    }
                }

                // When only shades are left, the first accessory on the location gets its own
                // shade chooser through partTargetsOf, with info.id as the shade id. If there is
                // no such accessory, the code falls through to the request below.
                if (!accessoriesEnabled && shadesEnabled) {
                    configuration.accessoriesOnLocation(info.sequence, info.targets)
                        .firstOrNull()
                        ?.let { targetAccessory ->
                            return@withController ChooserRequest(
                                partTargetsOf(targetAccessory, info.id),
                                ACCESSORY_SHADES
                            )
                        }
                }
                // The mode depends only on shadesEnabled: BOTH while it is on, otherwise
                // ACCESSORIES.
                ChooserRequest(info, if (shadesEnabled) BOTH else ACCESSORIES)
            }
            else -> ChooserRequest(
                buildPartLoadingInfo(configuration, target.configurationIds, point),
                when (info.target) {
                    // Without defined targets the flags are ignored and a fresh info is built,
                    // though an unsupported mode or type has already thrown above.
                    TargetType.STRUCTURE -> STRUCTURE_SHADES
                    else -> ACCESSORY_SHADES
                }
            )
        }
    }?.also { request ->
        // The chooser's section is named after the target picked for the point, if any.
        request.name = target.target?.name()
    }

    /**
     * The shade id serves as both the info id and its only entry in ids; position and sequence
     * come from the accessory's relationship.
     */
    override fun partTargetsOf(targetAccessory: Accessory, shadeId: Long) =
        PartLoadingInfo(shadeId, EditRecorder.ChangeType.SHADE, TargetType.ACCESSORY).apply {
            position = targetAccessory.relationship().location().level
            sequence = targetAccessory.relationship().id()
            modifiable = targetAccessory
            ids.add(shadeId)
        }
}
