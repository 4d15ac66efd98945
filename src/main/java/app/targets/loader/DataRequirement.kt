/*
 * Lists four named data requirement levels as plain enum constants.
 */
package app.targets.loader

enum class DataRequirement {
    ALL,
    REQUIRED,
    REQUIRED_WITH_MINIMAL_DATA,
    REQUIRED_WITH_PHOTOS,
  }
