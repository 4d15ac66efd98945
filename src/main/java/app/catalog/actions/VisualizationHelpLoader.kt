/*
 * Builds an ordered list of help steps for the visualization screen and turns the step at a
 * requested position into a page with its title and text. loadPage rebuilds the shared steps list
 * on every call. It first adds steps that depend on the app mode: a photo step and asset GIFs. It
 * then adds button steps declared in a resource array and drops those whose buttons the caller
 * does not report as available. If no button step remains, it falls back to the available buttons
 * themselves. The companion exposes a LazyValue built from the constructor and a check on whether
 * the step array is empty.
 */
package app.catalog.actions

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import app.configurator.buttons.ConfiguratorMenu.ButtonKey
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.CrashReport.ReportType
import app.preferences.AppPreferences
import app.util.LazyValue
import com.talrerel.osmose.android.jcbordelet.R
import java.io.Serializable

internal class VisualizationHelpLoader {
    /**
     * Cleared and refilled by each loadPage call, mode steps first and button steps after, then
     * read by index; it holds no state between calls.
     */
    private val steps = ArrayList<HelpStep>()

    /**
     * index is the requested position and size the total step count, so a caller can show progress
     * such as 2 of 5 or stop at the end.
     */
    class HelpPage(
        val data: HelpStep,
        val helpTitle: String,
        val helpText: String,
        val index: Int,
        val size: Int
    )

    /**
     * action is set only for BUTTON steps. imageUrl and titleRes are set only for the asset GIF
     * steps built in addArHelpSteps.
     */
    data class HelpStep(
        val type: StepType,
        val action: ButtonKey? = null,
        val imageUrl: String? = null,
        @StringRes val titleRes: Int? = null
    ) : Serializable

    enum class StepType {
        BUTTON, CENTER_PHOTO, GIF
    }

    /**
     * Returns null once position is past the last step. A button step with no text entry is
     * reported silently, and the next position is tried in its place.
     */
    fun loadPage(
        context: Context,
        position: Int,
        availableButtonsLoader: () -> List<ButtonKey>
    ): HelpPage? {
        // Without clearing, repeated calls on the shared instance would append duplicate steps and
        // shift every index.
        steps.clear()
        val visualizationHelpSteps =
            context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        val availableActions: List<ButtonKey>
        try {
            addArHelpSteps(context)
            availableActions = availableButtonsLoader()
            // Counts only the mode steps, so a later size at or below this value means no button
            // step survived.
            val originalSize = steps.size
            if (visualizationHelpSteps.length() > 0) {
                val value = TypedValue()
                for (i in 0 until visualizationHelpSteps.length()) {
                    visualizationHelpSteps.getValue(i, value)
                    // Each resource id maps to one or two buttons. For example, the reset id adds
                    // RESET and RESET_AR, and each of them survives filtering only if it is
                    // available. An unknown id throws out of loadPage.
                    when (value.resourceId) {
                        R.id.fragment_visualization_help_step_reset -> {
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.RESET))
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.RESET_AR))
                        }
                        R.id.fragment_visualization_help_step_project -> {
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.PROJECT_CREATE_ROOM))
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.PROJECT_CREATE_CAPTURE))
                        }
                        R.id.fragment_visualization_help_step_direct_send ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.DIRECT_SEND))
                        R.id.fragment_visualization_help_step_switchar ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.SWITCH_AR))
                        R.id.fragment_visualization_help_step_themes ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.THEMES))
                        R.id.fragment_visualization_help_step_poic ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.POIC))
                        R.id.fragment_visualization_help_step_poii ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.POII))
                        R.id.fragment_visualization_help_step_screenshot ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.PHOTO))
                        R.id.fragment_visualization_help_step_cart ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.CART))
                        R.id.fragment_visualization_help_step_switch360 ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.SWITCH_360))
                        R.id.fragment_visualization_help_step_catalog ->
                            steps.add(HelpStep(StepType.BUTTON, ButtonKey.ADD_FURNITURE))
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }

                // Remove steps for buttons not available
                val iterator: MutableIterator<HelpStep> = steps.iterator()
                // Removal goes through the iterator so the list can shrink while it is traversed.
                // Non-BUTTON mode steps are never removed here.
                while (iterator.hasNext()) {
                    val step = iterator.next()
                    val action = step.action
                    // A BUTTON step with a null action is removed as well as one whose button is
                    // unavailable.
                    if (step.type == StepType.BUTTON && (action == null || !availableActions.contains(
                            action
                        ))
                    ) iterator.remove()
                }
            }
            // Fallback for an empty array or for the case where every listed button was filtered
            // out. With 2 mode steps and none of the listed buttons available, size 2 <= 2, so
            // each available button is appended in loader order.
            if (steps.size <= originalSize) {
                for (listedAction in availableActions) {
                    // buttonTexts has no entry for ordinal 3, so adding that button would only
                    // lead to the silent-report path.
                    if (listedAction.ordinal != 3) {
                        steps.add(HelpStep(StepType.BUTTON, listedAction))
                    }
                }
            }
        } finally {
            // Cleaning
            visualizationHelpSteps.recycle()
        }
        // With an empty list, size - 1 is -1, so any position of 0 or more returns null.
        if (position > steps.size - 1) {
            return null
        }
        // Destructuring skips imageUrl; only the type, the action and the title resource are
        // needed to build the strings.
        val (type, action, _, titleRes) = steps[position]

        val helpTitle: String
        val helpText: String
        if (type == StepType.BUTTON) {
            // Yields null when the action is null or its ordinal has no entry in buttonTexts.
            val titleAndText = action?.ordinal?.let { buttonTexts(context, it) }
            if (titleAndText == null) {
                val exception =
                    IllegalArgumentException("Unsupported help step : $action")
                CrashReport.ErrorReport(ReportType.SILENT, exception).report()
                // The recursive call rebuilds the steps and calls the loader again. It ends with
                // null once position + 1 is past the end.
                return loadPage(context, position + 1, availableButtonsLoader)
            }
            helpTitle = titleAndText.first
            helpText = titleAndText.second
        } else if (type == StepType.CENTER_PHOTO || type == StepType.GIF) {
            // CENTER_PHOTO steps and the mode-10 GIF step carry no titleRes, so they fall back to
            // discover_3d.
            helpTitle = context.getFlavorString(titleRes ?: R.string.discover_3d)
            helpText = ""
        } else {
            throw IllegalArgumentException("Unsuported step type : $type")
        }
        // The page carries the total step count, including mode steps, so indices stay consistent
        // with steps.
        return HelpPage(steps[position], helpTitle, helpText, position, steps.size)
    }

    /**
     * Mode ordinal 2 may add a photo step and up to three GIF steps. Ordinal 10 adds one GIF step
     * with no URL or title. Other modes add nothing.
     */
    private fun addArHelpSteps(context: Context) {
        // Keyed by the ordinal of the current app mode
        when (AppController.getApiClient().currentMode().mode.ordinal) {
            2 -> {
                // The CENTER_PHOTO step is added only when the stored preference
                // IS_AR_CORE_AVAILABLE reads false.
                if (!AppPreferences.getBoolean(
                        context,
                        "IS_AR_CORE_AVAILABLE"
                    )
                ) {
                    steps.add(HelpStep(StepType.CENTER_PHOTO))
                }
                if (context.resources.getBoolean(R.bool.enable_configurator_ar_help_gifs)) {
                    // assets.list can return null, so orEmpty turns a missing folder into zero GIF
                    // steps.
                    val gifs = context.assets.list("ar_gifs").orEmpty()

                    // Returns an android_asset URL only when the exact file name is present, so a
                    // missing file silently drops its step while the others keep their order.
                    fun getGifUrl(name: String): String? {
                        val filename = gifs.find { it == name }
                        return filename?.let { "file:///android_asset/ar_gifs/$it" }
                    }

                    getGifUrl("ar_help_1.gif")?.let {
                        steps.add(
                            HelpStep(
                                StepType.GIF,
                                null,
                                it,
                                R.string.help_ar_gif_1
                            )
                        )
                    }
                    getGifUrl("ar_help_2.gif")?.let {
                        steps.add(
                            HelpStep(
                                StepType.GIF,
                                null,
                                it,
                                R.string.help_ar_gif_2
                            )
                        )
                    }
                    getGifUrl("ar_help_3.gif")?.let {
                        steps.add(
                            HelpStep(
                                StepType.GIF,
                                null,
                                it,
                                R.string.help_ar_gif_3
                            )
                        )
                    }
                }
            }
            10 -> {
                steps.add(HelpStep(StepType.GIF))
            }
            else -> {
            }
        }
    }

    /**
     * Both strings go through getFlavorString, the same lookup loadPage uses for photo and GIF
     * titles.
     */
    private fun texts(
        context: Context,
        @StringRes title: Int,
        @StringRes text: Int
    ): Pair<String, String> =
        Pair(context.getFlavorString(title), context.getFlavorString(text))

    // Keyed by the ordinal of the button action
    private fun buttonTexts(context: Context, action: Int): Pair<String, String>? {
        // Ordinals without an entry, such as 3, 20 to 25, 40 and 41, return null, which loadPage
        // reports and skips. Several ordinals share one pair of strings, for example 32 to 35.
        return when (action) {
            0 -> texts(context, R.string.tuto_catalog_title, R.string.tuto_catalog_text)
            1 -> texts(context, R.string.tuto_favorite_title, R.string.tuto_favorite_text)
            2 -> texts(context, R.string.see_at_home, R.string.tuto_ar_text)
            4 -> texts(context, R.string.tuto_project_title, R.string.tuto_project_text)
            5 -> texts(context, R.string.help_3d_validate_project_title, R.string.help_3d_validate_project)
            6 -> texts(context, R.string.tuto_option_title, R.string.tuto_option_text)
            7 -> texts(context, R.string.help_3d_change_shade_title, R.string.help_3d_change_shade)
            8 -> texts(context, R.string.furniture_detail, R.string.tuto_datasheet_text)
            9 -> texts(context, R.string.help_3d_validate_send_title, R.string.help_3d_validate_send)
            10 -> texts(context, R.string.delete, R.string.help_3d_delete_mask)
            11 -> texts(context, R.string.validate, R.string.help_3d_mask_validate)
            12 -> texts(context, R.string.redo, R.string.help_3d_redo)
            13 -> texts(context, R.string.cancel, R.string.help_3d_undo)
            14 -> texts(context, R.string.erase, R.string.help_3d_start_eraser)
            15 -> texts(context, android.R.string.cancel, R.string.help_3d_cancel_changes)
            16 -> texts(context, R.string.reset, R.string.help_3d_reset_picture)
            17 -> texts(context, R.string.validate, R.string.help_3d_validate_and_save)
            18 -> texts(context, R.string.help_3d_clear_lines_title, R.string.help_3d_clear_lines)
            19 -> texts(context, R.string.validate, R.string.help_3d_validate_lines)
            26 -> texts(context, R.string.multiselection, R.string.help_3d_multiselection)
            27 -> texts(context, R.string.next, R.string.help_3d_next_product)
            28 -> texts(context, R.string.tuto_option_title, R.string.tuto_option_text)
            29 -> texts(context, R.string.help_3d_poii_title, R.string.help_3d_poii)
            30 -> texts(context, R.string.previous, R.string.help_3d_previous_product)
            31 -> texts(context, R.string.price, R.string.help_3d_price_toggle)
            32, 33, 34 -> texts(context, R.string.tuto_project_title, R.string.tuto_project_text)
            35 -> texts(context, R.string.tuto_project_title, R.string.tuto_project_text)
            36 -> texts(context, R.string.delete, R.string.help_3d_remove_product)
            37 -> texts(context, R.string.replace, R.string.help_3d_replace_product)
            38, 39 -> texts(context, R.string.help_3d_center_product_title, R.string.help_3d_center_product)
            42, 43 -> texts(context, R.string.screen_shot, R.string.help_3d_screenshot)
            44 -> texts(context, R.string.tuto_3d_title, R.string.tuto_3d_text)
            45 -> texts(context, R.string.tuto_ar_title, R.string.help_3d_switch_ar)
            46 -> texts(context, R.string.help_3d_change_shade_title, R.string.help_3d_change_shade)
            47 -> texts(context, R.string.help_3d_video_title, R.string.help_3d_video)
            48 -> texts(context, R.string.validate, R.string.help_3d_validate_and_save)
            49 -> texts(context, R.string.website, R.string.help_3d_weblink)
            50 -> texts(context, R.string.help_3d_open_whitepage_title, R.string.help_3d_open_whitepage)
            51 -> texts(context, R.string.help_3d_take_photo_whitepage_title, R.string.help_3d_take_photo_whitepage)
            52 -> texts(context, android.R.string.cancel, R.string.help_3d_cancel_whitepage)
            else -> null
        }
    }

    /**
     * The companion is a LazyValue built from the constructor reference, so callers reach the
     * loader through the companion rather than by constructing their own.
     */
    companion object : LazyValue<VisualizationHelpLoader>(::VisualizationHelpLoader) {
        /**
         * Whether the configurator help has a screen to show: its list of help steps is not empty.
         */
        fun hasConfiguratorScreen(context: Context): Boolean {
            val helpSteps = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
            try {
                return helpSteps.length() > 0
            } finally {
                // The array is recycled in finally, after the length has been read for the return
                // value.
                helpSteps.recycle()
            }
        }
    }
}
