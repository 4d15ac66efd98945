package app.ui.dimension

/**
 * A dimension display style is a label style of the flip widget: DEFAULT, CITY_SCREENSHOT and
 * PRETTY_LINE_CONFIG are FlipStyle's presets.
 */
typealias DimensionConfig = app.ui.flip.FlipStyle
