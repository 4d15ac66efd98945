/*
 * Describes one point being configured: its target type, the current instance id, the ids of every
 * configuration it covers, an optional parent link and the selected target. The companion's open
 * builds a point from a list of configurations. It takes the first configuration as current and
 * picks its first overridable target, filtered by the type's accessory and shade flags. Both
 * ConfigPoint and ConfigPointInfo implement Serializable.
 */
package app.configuration

import app.visualization.selection.EditRecorder.ChangeType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import java.io.Serializable

/**
 * When built by open, instanceId equals the first entry of configurationIds, since both come from
 * the same first configuration.
 */
class ConfigPoint(
    val type: TargetType,
    val instanceId: Long,
    val configurationIds: List<Long>,
    dirty: Boolean,
    val parentPoint: ConfigPointInfo? = null,
    val target: ConfigurableTarget<*>? = null
) : Serializable {
    /**
     * Whether edits are pending; the presenter clears it when it opens the point's toolbox.
     */
    var dirty = dirty

    /**
     * Link from a point to its parent: the change action, the parent instance id, the target lists
     * and the anchor flag.
     */
    class ConfigPointInfo(
        val action: ChangeType,
        val parentInstanceId: Long,
        val targets: List<String>,
        val targetNames: List<String>,
        val useIncrementalAnchors: Boolean
    ) : Serializable {
        override fun toString() = "ConfigPointInfo(" +
                "action=$action, " +
                "parentInstanceId=$parentInstanceId, " +
				"targets=$targets, " +
                "targetNames=$targetNames, " +
                "useIncrementalAnchors=$useIncrementalAnchors" +
				")"

		/**
		 * Equality compares all five fields, so two separate infos with equal lists and flags
		 * count as equal.
		 */
		override fun equals(other: Any?) = this === other
			|| (
				other is ConfigPointInfo
					&& action == other.action
					&& parentInstanceId == other.parentInstanceId
					&& targets == other.targets
					&& targetNames == other.targetNames
					&& useIncrementalAnchors == other.useIncrementalAnchors
			)

		/**
		 * Combines the same five fields equals checks, with the usual multiply-by-31 scheme, so
		 * equal infos always hash equally; the boolean adds 1 or 0 last.
		 */
		override fun hashCode() =
			(((action.hashCode() * 31 + parentInstanceId.hashCode()) * 31 +
				targets.hashCode()) * 31 + targetNames.hashCode()) * 31 +
				(if (useIncrementalAnchors) 1 else 0)
    }

    companion object {
        @JvmStatic
        fun open(
            configurations: List<Configuration>,
            type: ConfigPoint.TargetType
        ) = if (configurations.isEmpty()) {
            // An empty list has no current configuration to read an id or targets from, so it is
            // rejected.
            throw IllegalArgumentException(
                "Cannot open in app config for 0 configurations"
            )
        } else {
            // Only the first configuration supplies the instance id and the target; the others
            // contribute only their ids.
            val currentConfiguration = configurations.first()
            // The accessory flag is passed first and the shade flag second; for
            // TARGET_CONFIG_POINT_SHADES this passes false, then true.
            val overridableComponents =
                currentConfiguration.targets
					.allOverridableTargets(
						type.includeAccessories,
						type.includeShades)
            // If no target qualifies, the point is built with a null target.
            val selectedTarget = overridableComponents.firstOrNull()

            // A newly opened point starts clean and has no parent point.
            ConfigPoint(
                type = type,
                instanceId = currentConfiguration.instanceId(),
                configurationIds = configurations.map { it.instanceId() },
                dirty = false,
                target = selectedTarget
            )
        }
    }

    /**
     * Each entry marks whether it uses the config point, the in-app config or neither, and which
     * target kinds open includes; no shown entry sets both usesConfigPoint and usesInAppConfig.
     */
    enum class TargetType(
        val usesConfigPoint: Boolean,
        val usesInAppConfig: Boolean,
        val includeShades: Boolean,
        val includeAccessories: Boolean
    ) {
        TARGET_CONFIG_POINT(
            usesConfigPoint = true,
            usesInAppConfig = false,
            includeShades = true,
            includeAccessories = true
        ),
        TARGET_CONFIG_POINT_ACCESSORIES(
            usesConfigPoint = true,
            usesInAppConfig = false,
            includeShades = false,
            includeAccessories = true
        ),
        TARGET_CONFIG_POINT_SHADES(
            usesConfigPoint = true,
            usesInAppConfig = false,
            includeShades = true,
            includeAccessories = false
        ),
        TARGET_IN_APP_CONFIG(
            usesConfigPoint = false,
            usesInAppConfig = true,
            includeShades = true,
            includeAccessories = true
        ),
        TARGET_ACCESSORIES_IN_APP_CONFIG(
            usesConfigPoint = false,
            usesInAppConfig = true,
            includeShades = false,
            includeAccessories = true
        ),
        TARGET_SHADES_IN_APP_CONFIG(
            usesConfigPoint = false,
            usesInAppConfig = true,
            includeShades = true,
            includeAccessories = false
        ),
        /**
         * The only entry with both usesConfigPoint and usesInAppConfig false, while still
         * including shades and accessories.
         */
        TARGET_THEMES(
            usesConfigPoint = false,
            usesInAppConfig = false,
            includeShades = true,
            includeAccessories = true
        )
    }
}
