/*
 * Keys for the EnumMap that holds an overlay's components.
 */
package studio.room.engine.core.ecs.components;

/**
 * Keys of the components an overlay object may carry.
 */
public enum ComponentTypes {
    HUD_ANCHOR
}
