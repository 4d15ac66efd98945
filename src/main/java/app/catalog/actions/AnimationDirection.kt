/*
 * Two values marking an animation's direction, NORMAL or REVERSE.
 */
package app.catalog.actions

enum class AnimationDirection { NORMAL, REVERSE }
