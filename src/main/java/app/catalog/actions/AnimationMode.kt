/*
 * Two ways a change can be shown: applied at once or animated.
 */
package app.catalog.actions

enum class AnimationMode {
    INSTANT,
    ANIMATE
}
