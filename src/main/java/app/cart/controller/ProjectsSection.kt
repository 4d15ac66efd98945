package app.cart.controller

/**
 * The removal of all the projects of [outer]: the consumers of the removal reach the screen
 * through it.
 */
class ProjectsSection(val outer: ProjectController)
