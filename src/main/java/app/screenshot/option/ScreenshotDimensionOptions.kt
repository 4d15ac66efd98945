/*
 * Defines the four screenshot dimension choices, persisted under
 * CONFIGURATOR_SCREENSHOT_DIMENSIONS; the first has no configuration and the others carry a
 * DimensionConfig.
 */
package app.screenshot.option

import app.ui.dimension.DimensionConfig
import com.talrerel.osmose.android.jcbordelet.R

object ScreenshotDimensionOptions : OptionsBase<DimensionConfig>() {

    override val modeId: Int
        get() = R.id.inn_screenshot_dimension_mode
    override val key: String =
        "CONFIGURATOR_SCREENSHOT_DIMENSIONS"

    /**
     * Index 0 carries a null value, since configForResId has no case for the none id and would
     * throw.
     */
    override fun createOptions() = listOf(
        Option2(
            index = 0,
            R.id.inn_dimension_mode_none,
            stringId = "dimension_mode_none",
            value = null
        ),
        Option2(
            index = 1,
            R.id.inn_dimension_mode_classic,
            stringId = "dimension_mode_classic",
            value = configForResId(R.id.inn_dimension_mode_classic)
        ),
        Option2(
            index = 2,
            R.id.inn_dimension_mode_cityfurniture,
            stringId = "dimension_mode_cityfurniture",
            value = configForResId(R.id.inn_dimension_mode_cityfurniture)
        ),
        Option2(
            index = 3,
            R.id.inn_dimension_mode_pretty_lines,
            stringId = "dimension_mode_pretty_lines",
            value = configForResId(R.id.inn_dimension_mode_pretty_lines)
        )
    )

    /**
     * Maps the three drawing ids to configs, for example the pretty-lines id to
     * PRETTY_LINE_CONFIG; any other id, including the none id, throws IllegalArgumentException.
     */
    fun configForResId(resId: Int): DimensionConfig =
        when (resId) {
            R.id.inn_dimension_mode_classic -> DimensionConfig.DEFAULT
            R.id.inn_dimension_mode_cityfurniture -> DimensionConfig.CITY_SCREENSHOT
            R.id.inn_dimension_mode_pretty_lines -> DimensionConfig.PRETTY_LINE_CONFIG
            else -> throw java.lang.IllegalArgumentException("Unrecognized resource id")
        }


}
