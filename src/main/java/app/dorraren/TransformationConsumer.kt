/*
 * Reads placement snapshots pushed as Any and rebuilds each entry as a Placement. It then writes
 * the moves into the project held by owner.outer.sceneController, and the sign of focusId picks
 * between configuration moves and accessory moves. Moves that fail are stored in the scene
 * controller's pendingMoves or pendingAccessoryConfigs maps, which this code only writes.
 * Successful moves of configurations whose id is above -1 reach the scene listener through
 * onProjectReloaded.
 */
package app.dorraren

import app.common.Pair2
import d.a.a.b.g.geometry.FloatColor
import d.a.a.b.g.geometry.Placement
import d.a.a.b.g.geometry.Vector32
import app.editor.controller.PlacementManager
import app.configurator.SceneController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/**
 * Applies the transformations reported by the scene to the current configuration set.
 */
class TransformationConsumer(private val owner: TransformationPresenter) : Consumer<Any> {
    /**
     * Moves the configurations (negative focus id) or the accessories of the focused configuration.
     * Moves that cannot be applied are kept pending; moved saved configurations are reported to the listener.
     */
    override fun accept(value: Any) {
        // Any value other than a Snapshot throws ClassCastException here.
        val snapshot = value as PlacementManager.Snapshot
        when {
            // Below 0 and above -1 together cover every Long, so each snapshot takes exactly one
            // branch.
            0 > snapshot.focusId -> {
                val s = owner.outer.sceneController
                // The rotation's x, y, z and w components are carried in a FloatColor.
                val placements = snapshot.positions.mapValues { (_, value) ->
                    Placement(
                        value.position.run { Vector32(x, y, z) },
                        value.rotation.run { FloatColor(x, y, z, w) }
                    )
                }
                val typeUpdates = when {
                    // While an operation is in progress, each placement is parked by id and the
                    // lambda returns null, so typeUpdates stays empty and the listener is not
                    // called.
                    owner.outer.model.state.isOperationInProgress -> placements.mapNotNull { (id, placement) ->
                        s.pendingMoves[id] = placement
                        null
                    }
                    else -> placements.mapNotNull { (configurationId, placement) ->
                        when (val moved = s.currentState.project.moveConfiguration(configurationId, placement)) {
                            null -> {
                                // Keyed by configuration id, so a later failed move replaces an
                                // earlier pending one.
                                s.pendingMoves[configurationId] = placement
                                null
                            }
                            else -> moved.takeIf { it.second && it.first.id > -1L }?.first
                        }
                    }
                }

                when {
                    typeUpdates.isNotEmpty() -> {
                        // A snapshot that does not cover exactly all basic configurations reloads
                        // selectively: moving 2 of 5 gives multiUpdate true, so
                        // reloadAllConfigurations is false.
                        val multiUpdate = placements.size != s.currentState.project.basicConfigurations().size
                        s.listener.notifyConfigurationsChanged(
                            s.currentState.project,
                            false,
                            emptyList(),
                            typeUpdates,
                            emptyList(),
                            multiUpdate = multiUpdate
                        )
                    }
                }
            }
            snapshot.focusId > -1L -> {
                val s = owner.outer.sceneController
                val placements = snapshot.positions.mapValues { (_, value) ->
                    Placement(
                        value.position.run { Vector32(x, y, z) },
                        value.rotation.run { FloatColor(x, y, z, w) }
                    )
                }
                // A result counts only when its nested second flag is true and its configuration
                // id is above -1.
                val accessoryUpdates = placements.mapNotNull { (configurationId, placement) ->
                    when (val update = s.currentState.project.moveAccessory(snapshot.focusId, configurationId, placement)) {
                        null -> {
                            // Keyed by focus id and configuration id together.
                            s.pendingAccessoryConfigs[Pair2(snapshot.focusId, configurationId)] = placement
                            null
                        }
                        else -> update.takeIf { it.second.second && it.first.id > -1L }?.first
                    }
                }
                when {
                    accessoryUpdates.isNotEmpty() -> {
                        // Accessory moves always report multiUpdate true, so the listener is never
                        // asked from here to reload every configuration.
                        s.listener.notifyConfigurationsChanged(
                            s.currentState.project,
                            false,
                            emptyList(),
                            accessoryUpdates,
                            emptyList(),
                            multiUpdate = true
                        )
                    }
                }
            }
        }
    }

    /**
     * Tells the listener of moved configurations: a multi update is a reload of some
     * configurations, not of all of them.
     */
    private fun SceneController.SceneListener.notifyConfigurationsChanged(
        project: Project,
        add: Boolean,
        changedConfigurations: Collection<Configuration>,
        changedAccessories: Collection<Configuration>,
        removedConfigurations: Collection<Configuration>,
        multiUpdate: Boolean
    ) = onProjectReloaded(
        project, add, changedConfigurations, changedAccessories, removedConfigurations,
        reloadAllConfigurations = !multiUpdate
    )
}
