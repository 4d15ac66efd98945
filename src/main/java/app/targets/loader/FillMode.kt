/*
 * Each mode carries three flags saying whether options, construction data and other data are
 * filled.
 */
package app.targets.loader

enum class FillMode(
    val fillOptions: Boolean,
    val fillConstructionData: Boolean,
    val fillOther: Boolean) {
  ALL(true, true, true),
  CONSTRUCTION_ONLY(false, true, false),
  NO_OPTIONS(false, true, true),
  NOTHING(false, false, false)
}
