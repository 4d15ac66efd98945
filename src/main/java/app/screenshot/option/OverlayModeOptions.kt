/*
 * Defines the six screenshot overlay choices, each tying a position, a view id, a persisted string
 * and an overlay content value, saved under the CONFIGURATOR_SCREENSHOT_OVERLAY preference.
 */
package app.screenshot.option

import app.configurator2.ScreenshotNamer
import com.talrerel.osmose.android.jcbordelet.R

object OverlayModeOptions : OptionsBase<ScreenshotNamer.OverlayContent>() {

    /**
     * Changing this key or any stringId below leaves previously saved values unmatched, so they
     * load as the resource default.
     */
    override val key = "CONFIGURATOR_SCREENSHOT_OVERLAY"
    /**
     * The resource behind this id decides which option load returns when nothing valid is saved.
     */
    override val modeId get() = R.id.inn_screenshot_overlay_mode


    /**
     * Indices run 0 to 5 without gaps; for example save(context, 2) stores
     * screenshot_overlay_mode_furnitures, and a later load returns the option whose value is
     * FURNITURES.
     */
    override fun createOptions() = listOf(
        Option2(
            index = 0,
            R.id.inn_screenshot_overlay_mode_none,
            stringId = "screenshot_overlay_mode_none",
            value = ScreenshotNamer.OverlayContent.NONE
        ),
        Option2(
            index = 1,
            R.id.inn_screenshot_overlay_mode_customer_project,
            stringId = "screenshot_overlay_mode_customer_project",
            value = ScreenshotNamer.OverlayContent.CUSTOMER_PROJECT
        ),
        Option2(
            index = 2,
            R.id.inn_screenshot_overlay_mode_furnitures,
            stringId = "screenshot_overlay_mode_furnitures",
            value = ScreenshotNamer.OverlayContent.FURNITURES
        ),
        Option2(
            index = 3,
            R.id.inn_screenshot_overlay_mode_furniture_themes,
            stringId = "screenshot_overlay_mode_furniture_themes",
            value = ScreenshotNamer.OverlayContent.FURNITURE_THEMES
        ),
        Option2(
            index = 4,
            R.id.inn_screenshot_overlay_mode_shade_oriented,
            stringId = "screenshot_overlay_mode_shade_oriented",
            value = ScreenshotNamer.OverlayContent.SHADE_ORIENTED
        ),
        Option2(
            index = 5,
            R.id.inn_screenshot_overlay_mode_simple_text,
            stringId = "screenshot_overlay_mode_simple_text",
            value = ScreenshotNamer.OverlayContent.SIMPLE_TEXT
        )
    )

}
