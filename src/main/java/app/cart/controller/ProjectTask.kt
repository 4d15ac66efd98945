/*
 * Single-constant enum whose value serves as a task key.
 */
package app.cart.controller

/**
 * Task key of the project removals of [ProjectController], so a new removal replaces a running one.
 */
enum class ProjectTask {
    REMOVE
}
