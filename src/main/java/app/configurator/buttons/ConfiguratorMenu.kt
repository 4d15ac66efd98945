/*
 * Builds and updates the button menus shown around a 3D view, choosing which buttons appear from
 * the current Mode3d, resource flags and per-button visibility checks. The three build methods
 * gather ButtonGroup lists through addIf, addButton and addMenu, which call createButton to
 * inflate views. Each build records its groups in buttonGroups by group key, and createButton
 * records one ConfiguratorButton per key in buttons. replaceButton, replaceGroupButtons,
 * toggleGroup and closeOtherGroups look up those two maps and ask the layout holding the group to
 * swap its view, so they only find groups built earlier. Boolean resources are cached per resource
 * id in a companion map shared by every instance, and ButtonKey constants carry mutable label,
 * icon and activation fields that every menu reads.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.BoolRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import app.catalog.actions.ButtonLabels
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ResourceHelper
import app.configurator.ConfigurationSession
import app.preferences.AppPreferences
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import app.view.ActionListener.Action
import app.project.capture.ProjectOutputType
import app.recap.RecapCartUrl
import app.showcase.ButtonStyleable
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.util.Locale
import kotlin.math.abs

/**
 * Build configurator menus.
 */
class ConfiguratorMenu {
    /**
     * The loaded groups
     */
    val buttonGroups = HashMap<ButtonKey, ButtonGroup>()

    /**
     * The loaded buttons
     */
    val buttons = HashMap<ButtonKey, ConfiguratorButton>()

    /**
     * Menu background flag. We assume it wont change.
     */
    private var menuBackgroundFlag: Boolean? = null

    /**
     * Returns the [menuBackgroundFlag] if it exists. Otherwise, read it from the given [Context]
     * and store the result for future calls.
     */
    private val backgroundCheck: (Context) -> Boolean = { context: Context ->
        if (menuBackgroundFlag == null) {
            // The first call fixes the value for this instance, and contexts passed to later calls
            // are not consulted. resolveBoolRes already caches by resource id in the companion, so
            // this is a second, per-instance layer of caching on top of it.
            menuBackgroundFlag = context.resolveBoolRes(R.bool.configurator_menu_background)
        }
        menuBackgroundFlag!!
    }

    /**
     * How many line can there be on a button's text ?
     */
    var textLineCount = 2

    /**
     * The default text color. Used if the buttons are not on a visualization bar.
     */
    private val defaultTextColor: Int by lazy(GrayColorProvider)

    /**
     * Test if we can use the [ButtonKey.DIRECT_SEND] button. Also caches the direct sender style.
     */
    fun isDirectSendVisible(context: Context): Boolean {
        // Returns true only when the resolved style is not DISABLED and the current quote meets
        // its requirement. The CART quote needs a non-null recap cart url, quote ordinals 10 and
        // 11 need a non-blank flavor string for the web form link, and any other quote passes.
        // Every failed branch falls through to the final false.
        if (DirectSenderPolicy.resolveStyle(context) != DirectSenderPolicy.DirectSenderStyle.DISABLED) {
            val quote = AppController.quote
            when {
                quote == ProjectOutputType.CART ->
                    if ((AppController.recapTypes as RecapCartUrl).url != null) return true
                // These quote types need a web form link
                quote.ordinal == 10 || quote.ordinal == 11 ->
                    if (!getFlavorString(context, R.string.web_form_js_link).isBlank()) return true
                else -> return true
            }
        }
        return false
    }

    /**
     * Add the [ButtonKey.BOOKMARKS]
     * @return If it has been created or not.
     */
    private fun addBookmarksButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ): Boolean = addIf(context, layout, groups, null, ButtonKey.BOOKMARKS, check = BookmarksEnabledCheck)

    /**
     * Add the [ButtonKey.ADD_FURNITURE]
     * @return If it has been created or not.
     */
    private fun addFurnitureButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ): Boolean = addIf(context, layout, groups, null, ButtonKey.ADD_FURNITURE, check = VersionFeatureCheck)

    /**
     * Add the [ButtonKey.CART]
     */
    private fun addCartButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        justOpened: Boolean,
    ) {
        addIf(context, layout, groups, createdButtons, ButtonKey.CART, check = CartInMoreCheck(justOpened))
    }

    /**
     * Add the configurator submenu : [ButtonKey.POIC], [ButtonKey.CONFIGURE_ACCESSORIES],
     * [ButtonKey.CONFIGURE_SHADES], [ButtonKey.THEMES]
     */
    private fun addConfiguratorButtons(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ) {
        // Each of the four checks runs on its own, so any subset of these keys can be added,
        // always in this order. When no layout is given, only the keys are collected, which is how
        // addMenu fills the MENU_CONFIGURATOR children.
        addIf(context, layout, groups, createdButtons, ButtonKey.POIC, check = VersionDimensionCheck)
        addIf(
            context,
            layout,
            groups,
            createdButtons,
            ButtonKey.CONFIGURE_ACCESSORIES,
            check = InAppSeparatedConfigCheck,
        )
        addIf(
            context,
            layout,
            groups,
            createdButtons,
            ButtonKey.CONFIGURE_SHADES,
            check = InAppSeparatedConfigCheck,
        )
        // THEMES is placed after the two separated-config buttons, so spread layouts and the
        // collected menu keys both keep this order.
        addIf(context, layout, groups, createdButtons, ButtonKey.THEMES, check = ThemeButtonCheck)
    }

    /**
     * Add the [ButtonKey.DATASHEET] button.
     */
    private fun addDatasheetButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ) {
        addIf(
            context = context,
            layout = layout,
            groups = groups,
            createButtonsKeys = null,
            key = ButtonKey.DATASHEET,
            check = DatasheetCheck,
        )
    }

    /**
     * Add the [ButtonKey.DIRECT_SEND]
     * @return if it has been created or not
     */
    private fun addDirectSendButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        justOpened: Boolean,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.DIRECT_SEND,
        check = DirectSendInMoreCheck(this, context, justOpened),
    )

    /**
     * Add the [ButtonKey.MULTI_SELECTION]
     * @return If it has been created or not.
     */
    private fun addMultiSelectionButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.MULTI_SELECTION,
        check = MultiSelectionCheck,
    )

    /**
     * Add the [ButtonKey.PHOTO] button.
     * @return If it has been created or not.
     */
    private fun addPhotoButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.PHOTO,
        check = PhotoButtonCheck,
    )

    /**
     * Add the [ButtonKey.PHOTO_SHARE] button.
     * @return If it has been created or not.
     */
    private fun addPhotoShareButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        justOpened: Boolean,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.PHOTO_SHARE,
        check = PhotoShareCheck(this, context, justOpened),
    )

    /**
     * Add the [ButtonKey.POII] button.
     * @return If it has been created or not.
     */
    private fun addPoiiButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        justOpened: Boolean,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.POII,
        check = MainDimensionsCheck(justOpened),
    )

    /**
     * Add the [ButtonKey.PRICE_TOGGLE]
     * @return If it has been created or not.
     */
    private fun addPriceToggleButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = ButtonKey.PRICE_TOGGLE,
        check = PriceToggleCheck,
    )

    /**
     * Add one of [ButtonKey.PROJECT_CREATE_ROOM], [ButtonKey.PROJECT_CREATE_CAPTURE],
     * [ButtonKey.PROJECT_EDIT] or [ButtonKey.PROJECT_SAVE], inside a [ButtonKey.PROJECT_EDIT] group.
     * @return If it has been created or not.
     */
    private fun addProjectButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        mode: Mode3d,
        justOpened: Boolean,
    ): Boolean {
        // The key follows the mode's ordinal. Ordinal 2 picks the capture variant when the version
        // cache enables user captures, and the room variant otherwise. Ordinal 4 uses
        // defaultMenuMode, which depends on the automatic project saving setting. Every other mode
        // gets PROJECT_CREATE_ROOM. The !! throws if the data layer manager has no instance.
        val key = when (mode.ordinal) {
            2 ->
                if ((DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache).isUserCapturesEnabled) {
                    ButtonKey.PROJECT_CREATE_CAPTURE
                } else {
                    ButtonKey.PROJECT_CREATE_ROOM
                }
            4 -> defaultMenuMode
            else -> ButtonKey.PROJECT_CREATE_ROOM
        }
        // altKey makes addIf wrap whichever key was picked in a group keyed PROJECT_EDIT, so later
        // lookups by group key find it there even for PROJECT_SAVE or a create button. With only a
        // key list given, the key itself is what gets recorded.
        return addIf(
            context = context,
            layout = layout,
            groups = groups,
            createButtonsKeys = createdButtons,
            key = key,
            altKey = ButtonKey.PROJECT_EDIT,
            check = ProjectsButtonVisibility(justOpened, mode),
        )
    }

    /**
     * Add the [ButtonKey.RESET] or [ButtonKey.RESET_AR].
     * @return If it has been created or not.
     */
    private fun addResetButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
        mode: Mode3d,
        justOpened: Boolean,
    ): Boolean = addIf(
        context = context,
        layout = layout,
        groups = groups,
        createButtonsKeys = createdButtons,
        key = when (mode) {
            // AR gets its own constant with the same label, icon and action as RESET, so the two
            // are separate entries in buttons and buttonGroups and keep separate state.
            Mode3d.AR -> ButtonKey.RESET_AR
            else -> ButtonKey.RESET
        },
        check = ResetButtonVisibility(justOpened),
    )

    /**
     * Add the camera buttons or the camera modes menu, depending on the mode.
     */
    private fun addCameraButtons(
        context: Context,
        layout: TalrerelButtonLayout,
        groups: MutableList<ButtonGroup>,
        mode: Mode3d,
    ) {
        // Ordinals 2 and 6 add SWITCH_360 only if ViewerModeCheck passes. Ordinal 4 adds SWITCH_AR
        // with no check. Ordinal 10 builds the camera modes menu, which may collapse to a single
        // button or to nothing. Every other mode adds no camera button.
        when (mode.ordinal) {
            2, 6 ->
                addIf(
                    context = context,
                    layout = layout,
                    groups = groups,
                    key = ButtonKey.SWITCH_360,
                    check = ViewerModeCheck(context),
                )
            4 -> addButton(layout, groups, ButtonKey.SWITCH_AR)
            10 -> addMenu(layout, groups, mode, ButtonKey.CAMERA_MODES, ButtonKey.CAMERA_MODES_OPENED)
            else -> {}
        }
    }

    /**
     * Add the [ButtonKey.VIDEOS]
     */
    private fun addVideosButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ) {
        addIf(
            context = context,
            layout = layout,
            groups = groups,
            createButtonsKeys = null,
            key = ButtonKey.VIDEOS,
            check = VideosEnabledCheck,
        )
    }

    /**
     * Add the [ButtonKey.WEB]
     */
    private fun addWebButton(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createdButtons: MutableList<ButtonKey>? = null,
    ) {
        addIf(
            context = context,
            layout = layout,
            groups = groups,
            createButtonsKeys = createdButtons,
            key = ButtonKey.WEB,
            check = WebLinkIn3dSetting,
        )
    }

    /**
     * Add a button if related check passes. The [key] is then also added to the [createButtonsKeys] list.
     *
     * @param layout If null (or if [groups] is null), only the key validation is done. Otherwise the views are created.
     * @param altKey If not null, the button is put in a group with this key.
     * @return If it has been added or not.
     */
    private fun addIf(
        context: Context,
        layout: TalrerelButtonLayout? = null,
        groups: MutableList<ButtonGroup>? = null,
        createButtonsKeys: MutableList<ButtonKey>? = null,
        key: ButtonKey,
        altKey: ButtonKey? = null,
        check: (Resources) -> Boolean,
    ): Boolean {
        // The check runs on every call, so calling addIf without views is a pure visibility test
        // that can still collect the key.
        val visible = check(context.resources)
        if (visible) {
            // Views are built only when both layout and groups are given. With either one missing,
            // only the key is recorded, which lets addMenu gather candidate children before
            // creating any view.
            if (layout != null && groups != null) {
                if (altKey != null) {
                    // With an altKey, the group is keyed by altKey rather than by the button's own
                    // key. For example, a PROJECT_SAVE button lands in a group keyed PROJECT_EDIT.
                    val mainButton = createButton(key, layout)
                    groups.add(
                        ButtonGroup(
                            groupKey = altKey,
                            mainButton = mainButton,
                            extraButton = null,
                        ),
                    )
                } else {
                    addButton(layout, groups, key)
                }
            }
            // The key is recorded even when views were also built, so a caller passing a layout,
            // groups and a key list gets both results.
            createButtonsKeys?.add(key)
        }
        return visible
    }

    /**
     * Add a single button to the view
     * @param layout The [TalrerelButtonLayout] to put the button
     * @param groups The list receiving the new group
     * @param action The action that the button will trigger.
     * @param groupKey The key of the group holding the button
     */
    private fun addButton(
        layout: TalrerelButtonLayout?,
        groups: MutableList<ButtonGroup>,
        action: ButtonKey,
        groupKey: ButtonKey = action,
    ) {
        // Requires a non-null layout, and the !! throws otherwise. The private callers pass either
        // a non-null layout or one already checked by addIf.
        val button = createButton(action, layout!!)
        // Every single button becomes its own group with no extra button. The group is keyed by
        // groupKey, which defaults to the button's own key.
        groups.add(
            ButtonGroup(
                groupKey = groupKey,
                mainButton = button,
                extraButton = null,
            ),
        )
    }

    /**
     * Construct the main options menu.
     * @param layout The layout that will render the menu. It will contain only the needed buttons.
     * @param modes The current modes.
     */
    fun buildMainMenu(
        layout: TalrerelButtonLayout,
        modes: Mode3d,
        webVersion: Boolean,
    ): List<ButtonGroup> {
        val context = layout.context
        val keys = mutableListOf<ButtonGroup>().apply {
            // In the menu-free editing modes, or for the web version, nothing is added, and the
            // returned list is empty.
            if (modes !in menuFreeModes && !webVersion) {
                // When the button order's ordinal is 1, a shorter set is built: furniture,
                // configurator, reset, dimensions, then the general menu. Any other order adds
                // camera, bookmarks, datasheet, share, videos and the end-actions menu, and puts
                // dimensions before reset.
                if (ButtonOrder.buttonOrder(context).ordinal != 1) {
                    addFurnitureButton(context, layout, this)
                    addConfiguratorMenu(context, layout, this, modes)
                    addCameraButtons(context, layout, this, modes)
                    addBookmarksButton(context, layout, this)
                    addDatasheetButton(context, layout, this)
                    addPhotoShareButton(context, layout, this, justOpened = false)
                    addVideosButton(context, layout, this)
                    // Builds the end-actions menu from the cart, direct send and project checks.
                    // It becomes a real menu only with two or more passing keys.
                    addMenu(layout, this, modes, ButtonKey.MENU_END_ACTIONS, ButtonKey.MENU_END_ACTIONS_OPENED)
                    addPoiiButton(context, layout, this, justOpened = true)
                    addResetButton(context, layout, this, mode = modes, justOpened = true)
                    addMenu(layout, this, modes, ButtonKey.MENU_GENERAL, ButtonKey.MENU_GENERAL_OPENED)
                } else {
                    addFurnitureButton(context, layout, this)
                    addConfiguratorMenu(context, layout, this, modes)
                    addResetButton(context, layout, this, mode = modes, justOpened = true)
                    addPoiiButton(context, layout, this, justOpened = true)
                    addMenu(layout, this, modes, ButtonKey.MENU_GENERAL, ButtonKey.MENU_GENERAL_OPENED)
                }
            }
        }.run {
            // Simplifying is considered only when the flavor flag is set. It is then kept only if
            // the groups would show at most four buttons in total.
            val select = if (context.resolveBoolRes(R.bool.configurator_menu_simplify_submenus)) {
                var sum = 0
                var simplify = true
                for (group in this) {
                    // A menu group counts its children only, and a plain group counts its children
                    // plus one for its main button. For example, two plain groups without children
                    // and a menu with two children give 1 + 1 + 2 = 4, so simplifying goes ahead.
                    // One more plain group would make 5 and stop the loop.
                    sum += if (group.hasExtraButton) group.children.size else group.children.size + 1
                    // If greater than four, no need to simplify
                    if (sum > 4) {
                        simplify = false
                        break
                    }
                }
                simplify
            } else {
                false
            }
            if (select) {
                // When simplifying, every button returned by getButtons with visibleOnly false is
                // recreated as its own single-button group, which flattens the menus. createButton
                // reuses the ConfiguratorButton stored for each key, so the new groups share
                // button objects with the discarded groups, whose buttons are then marked visible.
                val newGroup = mutableListOf<ButtonGroup>()
                forEach { group ->
                    group.getButtons(visibleOnly = false).forEach { button ->
                        addButton(layout, newGroup, button.key)
                    }
                    group.setButtonsVisible(true)
                }
                newGroup
            } else {
                this
            }
        }
        // Groups are registered by key and overwrite any group of the same key from an earlier
        // build. The replace and toggle methods find groups only through this map.
        keys.forEach { group -> buttonGroups[group.groupKey] = group }
        return keys
    }

    /**
     * Construct the secondary menu. Contains mode specific items.
     * @param layout The layout that will render the menu. It will contain only the needed buttons.
     * @param modes The current modes.
     * @param extended If true, the regular buttons are added outside of the editing modes.
     */
    fun buildWhitepageMenu(
        layout: TalrerelButtonLayout,
        modes: Mode3d,
        extended: Boolean,
    ): List<ButtonGroup> {
        val context = layout.context
        val keys = mutableListOf<ButtonGroup>().apply {
            // The tools button comes first whenever the screenshot generation flag is set, in
            // every mode including the editing ones.
            if (context.resolveBoolRes(R.bool.use_screenshot_generation)) {
                addButton(layout, this, ButtonKey.RALRALIX_TOOLS)
            }
            // The editing modes get fixed buttons with no visibility checks, and VERTICALITY gets
            // nothing more. Every other mode may get the checked regular buttons and then the
            // previous-product button.
            when (modes) {
                Mode3d.ERASER -> addButton(layout, this, ButtonKey.ERASER_CORRECTION_CANCEL)
                Mode3d.LINE_EDITOR -> addButton(layout, this, ButtonKey.LINE_EDITOR_CLEAR)
                Mode3d.MASK_EDITOR -> {
                    addButton(layout, this, ButtonKey.DRAWING_CLEAR)
                    addButton(layout, this, ButtonKey.DRAWING_UNDO)
                    addButton(layout, this, ButtonKey.DRAWING_REDO)
                }
                Mode3d.VERTICALITY -> {}
                Mode3d.WHITEPAGE_CAMERA, Mode3d.WHITEPAGE_EDITOR -> addButton(layout, this, ButtonKey.WHITEPAGE_CANCEL)
                else -> {
                    // extended adds the regular buttons in this order, and each one still passes
                    // through its own check. Direct send, cart and project are placed here as
                    // separate buttons instead of an end-actions menu.
                    if (extended) {
                        addPriceToggleButton(context, layout, this)
                        addMultiSelectionButton(context, layout, this)
                        addResetButton(context, layout, this, mode = modes, justOpened = false)
                        addCameraButtons(context, layout, this, modes)
                        addPhotoButton(context, layout, this)
                        addPhotoShareButton(context, layout, this, justOpened = false)
                        addDirectSendButton(context, layout, this, justOpened = false)
                        addWebButton(context, layout, this)
                        addBookmarksButton(context, layout, this)
                        addDatasheetButton(context, layout, this)
                        addVideosButton(context, layout, this)
                        addCartButton(context, layout, this, justOpened = false)
                        addProjectButton(context, layout, this, mode = modes, justOpened = false)
                    }
                    // Added in every non-editing mode, extended or not, whenever NavigationCheck
                    // passes. It comes after the extended buttons.
                    addIf(
                        context,
                        layout,
                        this,
                        key = ButtonKey.PREVIOUS_PRODUCT,
                        check = NavigationCheck,
                    )
                }
            }
        }
        keys.forEach { group -> buttonGroups[group.groupKey] = group }
        return keys
    }

    /**
     * Construct the edit menu options menu. Contains specific items.
     * @param layout The layout that will render the menu. It will contain only the needed buttons.
     * @param mode The current mode.
     * @param extended If true, the regular buttons are added outside of the editing modes.
     */
    fun buildEditMenu(
        layout: TalrerelButtonLayout,
        mode: Mode3d,
        extended: Boolean,
    ): List<ButtonGroup> {
        val keys =
            mutableListOf<ButtonGroup>().apply {
                val context = layout.context
                // Mirrors buildWhitepageMenu for the other side: editing modes get their
                // confirming buttons and WHITEPAGE_EDITOR gets none. Other modes add dimensions,
                // configurator and furniture when extended, then next product if NavigationCheck
                // passes. The also step registers every group in buttonGroups.
                when (mode) {
                    Mode3d.ERASER -> {
                        addButton(layout, this, ButtonKey.ERASER_CORRECTION_RESET)
                        addButton(layout, this, ButtonKey.ERASER_CORRECTION_APPLY)
                        addButton(layout, this, ButtonKey.ERASER_CORRECTION_VALIDATE)
                    }
                    Mode3d.LINE_EDITOR -> addButton(layout, this, ButtonKey.LINE_EDITOR_VALIDATE_RESULT)
                    Mode3d.MASK_EDITOR -> addButton(layout, this, ButtonKey.DRAWING_VALIDATE)
                    Mode3d.VERTICALITY -> {
                        // This RESET bypasses ResetButtonVisibility, so it is always shown in
                        // VERTICALITY mode.
                        addButton(layout, this, ButtonKey.RESET)
                        addButton(layout, this, ButtonKey.VERTICALITY_VALIDATE)
                    }
                    Mode3d.WHITEPAGE_CAMERA -> addButton(layout, this, ButtonKey.WHITEPAGE_TAKE_PHOTO)
                    Mode3d.WHITEPAGE_EDITOR -> {}
                    else -> {
                        if (extended) {
                            // justOpened is false here, while the main menu passes true for the
                            // same button, so MainDimensionsCheck can answer differently for the
                            // two menus.
                            addPoiiButton(context, layout, this, justOpened = false)
                            addConfiguratorMenu(context, layout, this, mode)
                            addFurnitureButton(context, layout, this)
                        }
                        addIf(
                            context,
                            layout,
                            this,
                            key = ButtonKey.NEXT_PRODUCT,
                            check = NavigationCheck,
                        )
                    }
                }
            }.also { keys -> keys.forEach { group -> buttonGroups[group.groupKey] = group } }

        return keys
    }

    fun buildVersionMenu(): List<ButtonGroup> {
        val groups =
            ArrayList<ButtonGroup>(1).apply {
                (DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache).getVersion()
            }.also { keys -> keys.forEach { group -> buttonGroups[group.groupKey] = group } }

        return groups
    }

    /**
     * Create the views of the [action] button in the [layout] and attach them to its [ConfiguratorButton],
     * which is created if not loaded yet.
     */
    private fun createButton(action: ButtonKey, layout: TalrerelButtonLayout): ConfiguratorButton {
        val context: Context = layout.context
        val backgroundFlag = backgroundCheck(context)
        // With the background bar, emphasis and for-tint layouts fall back to the plain ICON
        // layout. For example, CART (ICON_EMPHASIS) then inflates the ICON layout.
        val layoutType: ButtonLayoutType =
            if (backgroundFlag && action.type in listOf(ButtonLayoutType.ICON_EMPHASIS, ButtonLayoutType.ICON_FOR_TINT)) {
                ButtonLayoutType.ICON
            } else {
                action.type
            }
        // The label and icon are written into the shared enum constant before inflating, so they
        // persist for every later use of DIRECT_SEND until the next build. Cart and print quotes
        // get their own icons, and every other quote gets the send icon.
        if (action == ButtonKey.DIRECT_SEND) { // Icon and text depend on the quote type
            val quote = AppController.quote
            action.buttonText = ButtonLabels.getLabelResource(quote, ButtonLabels.LabelKey.BUTTON)
            action.buttonIcon = when (quote) {
                ProjectOutputType.CART -> R.drawable.ic_cart
                ProjectOutputType.PRINT -> R.drawable.ic_print
                else -> R.drawable.ic_send
            }
        }
        // The view is inflated without attaching it, and the layout adds it later through
        // replaceGroup or addGroup when a group is built. Passing the layout still lets its layout
        // parameters apply.
        val root = LayoutInflater.from(context).inflate(layoutType.layoutId, layout, false)
        var text: TextView? = null
        val iconBasis: ButtonStyleable
        val buttonView: View
        val buttonBasis: ButtonStyleable
        // Each layout type decides four roles. buttonView is the view stored for enabling,
        // buttonBasis takes the background tint, iconBasis takes the drawable tint, and text holds
        // the label if there is one.
        when (layoutType) {
            ButtonLayoutType.BASIC -> { // Text button with the icon as compound drawable
                val innerButton = root as TalrerelButton
                // The icon goes in the top compound slot, in left, top, right, bottom order, with
                // 0 meaning no drawable. SETTINGS passes 0 as its icon, so it shows text only.
                innerButton.setCompoundDrawableResources(0, action.buttonIcon, 0, 0)
                buttonView = innerButton
                buttonBasis = innerButton
                iconBasis = innerButton
                text = innerButton
            }
            // For counter layouts, the root itself is the styleable button and is also stored as
            // the enabled view. The image is a separate icon view inside it.
            ButtonLayoutType.BASIC_COUNT -> {
                text = root.findViewById(R.id.fragment_visualization_controls_text)
                val innerView = root.findViewById<TalrerelImageView>(R.id.fragment_visualization_controls_icon)
                innerView.setImageResource(action.buttonIcon)
                buttonBasis = root as ButtonStyleable
                iconBasis = innerView
                buttonView = root
            }
            ButtonLayoutType.ICON,
            ButtonLayoutType.ICON_EMPHASIS, ButtonLayoutType.ICON_FOR_TINT,
            -> {
                // For the icon layouts, the inner image button, not the root, is stored as the
                // enabled view and receives both tints. A separate text view sits beside it.
                text = root.findViewById(R.id.fragment_visualization_controls_text)
                val innerView = root.findViewById<TalrerelImageButton>(
                    R.id.fragment_visualization_controls_main,
                )
                innerView.setImageResource(action.buttonIcon)
                buttonView = innerView
                buttonBasis = innerView
                iconBasis = innerView
            }
            // The round big icon layout has no text lookup, so text stays null and every label
            // step below is skipped. The same padding from a dimension resource is applied to all
            // four sides.
            ButtonLayoutType.ROUND_BIG_ICON -> {
                val innerView = root.findViewById<TalrerelImageButton>(
                    R.id.fragment_visualization_controls_main,
                )
                innerView.setImageResource(action.buttonIcon)

                val padding = context.resources.getDimensionPixelOffset(
                    R.dimen.visualization_round_big_icon_buttons_padding,
                )
                innerView.setPadding(padding, padding, padding, padding)
                buttonView = innerView
                buttonBasis = innerView
                iconBasis = innerView
            }
            // Like the round big icon, this layout has no label. The root is the styleable view
            // and the inner image view takes the icon tint.
            ButtonLayoutType.ROUND_COUNTER -> {
                val innerView = root.findViewById<TalrerelImageView>(
                    R.id.fragment_visualization_controls_main,
                )
                buttonBasis = root as ButtonStyleable
                innerView.setImageResource(action.buttonIcon)
                iconBasis = innerView
                buttonView = root
            }
        }
        // Labels are made INVISIBLE, not GONE, when button texts are off, so the button keeps the
        // space a label would take. The line count is applied in both cases.
        text?.let { view ->
            if (context.resolveBoolRes(R.bool.configurator_menu_button_texts)) {
                view.visibility = View.VISIBLE
                // The label is read through the flavor lookup and uppercased with the default
                // locale.
                view.text = getFlavorString(context, action.buttonText).uppercase(Locale.getDefault())
            } else {
                view.visibility = View.INVISIBLE
            }
            view.setLines(textLineCount)
        }
        // Add listeners
        root.setOnClickListener(ButtonClickListener(action))
        // One ConfiguratorButton exists per key across all builds. An existing one is reused and
        // only its views are replaced, so state kept on it, such as visible, enabled and groupKey,
        // survives a rebuild. The click listener is set on the root before this.
        val button = buttons.getOrElse(action, {
            ConfiguratorButton(action).also { buttons[action] = it }
        })
        button.view = buttonView
        button.buttonView = root
        // -1 marks an unset override in ButtonKey, so only keys with a color resource get a
        // background tint.
        if (action.backgroundTintOverride > -1) {
            buttonBasis.setBackgroundTint(
                AppCompatResources.getColorStateList(context, action.backgroundTintOverride),
            )
        }
        // On the background bar, a key's bar-specific tint wins over its regular drawable tint
        // when set. Otherwise the regular tint is used, which may be -1.
        var tint =
            if (backgroundFlag && action.drawableTintOverrideWithBackgroundBar > -1) {
                action.drawableTintOverrideWithBackgroundBar
            } else {
                action.drawableTintOverride
            }
        // The chosen tint is resolved for the root's current drawable state, defaulting to -1, and
        // compared in luminance with the bar background. If the difference is under 0.3 and the
        // regular tint differs, the regular tint is used instead. For example, REMOVE_FURNITURE
        // picks buttons_background_cancel on the bar and reverts to icons_tint_cancel when that is
        // too close to the bar color. A regular tint of -1 leaves the icon untinted.
        if (backgroundFlag && tint > -1) { // Contrast update
            val drawableTint = AppCompatResources.getColorStateList(root.context, tint).getColorForState(
                root.drawableState,
                -1,
            )
            val backgroundTint = ResourceHelper.getColorCompat(context, R.color.button_themable_visualization_bar_background)
            // Luminance too close to the bar background
            if (abs(ColorUtils.calculateLuminance(drawableTint) - ColorUtils.calculateLuminance(backgroundTint)) < .3 &&
                action.drawableTintOverride != tint
            ) {
                tint = action.drawableTintOverride
            }
        }
        // The tint list always goes to the icon. The label takes the same colors only on the
        // background bar.
        if (tint > -1) {
            val tintList = AppCompatResources.getColorStateList(context, tint)
            iconBasis.setDrawableTint(tintList)
            text?.let { view ->
                if (backgroundFlag) {
                    view.setTextColor(tintList)
                }
            }
        }
        // Without the bar, a label whose color is within 0.3 luminance of defaultTextColor is
        // switched to the pressed icon color state list, so it stays distinguishable.
        if (text != null && !backgroundFlag) {
            if (abs(
                    ColorUtils.calculateLuminance(text.currentTextColor) - ColorUtils.calculateLuminance(defaultTextColor),
                ) < .3
            ) {
                text.setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.visualization_icons_color_pressed,
                    ),
                )
            }
        }
        // Visibility comes from the reused button and activation from the shared enum constant, so
        // a rebuilt view restores the last state. A hidden button stays INVISIBLE and keeps its
        // slot.
        root.visibility = if (button.visible) View.VISIBLE else View.INVISIBLE
        root.isActivated = action.isActivated
        return button
    }

    /**
     * @param key The key expected to be in the layout
     * @return The layout containing the [ButtonGroup] whose key is [key] or null if we can't find it.
     */
    private fun findLayoutContaining(container: TalrerelButtonContainer, key: ButtonKey) =
        when {
            // The layouts are searched in a fixed order: left, top, right, bottom. The first
            // layout holding the key wins, so a key present in two layouts resolves to the earlier
            // one.
            container.findButtonLayout(TalrerelButtonLayout.Position.LEFT).containsGroup(key) -> container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
            container.findButtonLayout(TalrerelButtonLayout.Position.TOP).containsGroup(key) -> container.findButtonLayout(TalrerelButtonLayout.Position.TOP)
            container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT).containsGroup(key) -> container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
            container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM).containsGroup(key) -> container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
            else -> null
        }

    /**
     * Change the button corresponding to the [buttonKey] key with the [replacement] one.
     * This changes the button, does not open the corresponding submenu.
     */
    fun replaceButton(
        container: TalrerelButtonContainer,
        buttonKey: ButtonKey,
        replacement: ButtonKey,
        isEnabled: Boolean,
    ) {
        // The old key is removed from buttons first, so it stays removed even when a later lookup
        // returns early.
        val oldButton = buttons.remove(buttonKey) ?: return
        // The group is found through the groupKey stored on the old button, not through buttonKey,
        // so child buttons lead back to their menu group.
        val changingGroup = buttonGroups[oldButton.groupKey] ?: return
        val layout = findLayoutContaining(container, changingGroup.groupKey) ?: return

        // Get the group, replace the button and notify the change.
        fun generateButton(action: ButtonKey): ConfiguratorButton = createButton(action, layout)

        val key =
            when {
                // The old key is matched against the main slot, then the extra slot, then the
                // children. In the first two cases, the new button takes the slot and is linked to
                // the group. The group's replaceButtons then receives generateButton, so any
                // buttons it recreates are built in this same layout.
                changingGroup.mainButton!!.key == buttonKey -> {
                    changingGroup.mainButton!!.clearViews()
                    changingGroup.mainButton =
                        generateButton(
                            replacement,
                        ).also { mainButton -> mainButton.setGroup(changingGroup) }
                    changingGroup.replaceButtons(::generateButton)
                    changingGroup.mainButton
                }
                changingGroup.extraButton?.key == buttonKey -> {
                    changingGroup.extraButton!!.clearViews()
                    changingGroup.extraButton =
                        generateButton(
                            replacement,
                        ).also { extraButton -> extraButton.setGroup(changingGroup) }
                    changingGroup.replaceButtons(::generateButton)
                    changingGroup.extraButton
                }
                else ->
                    changingGroup.children.firstNotNullOfOrNull { button ->
                        if (button.key == buttonKey) {
                            // The index is read before removal, so the replacement keeps the
                            // child's position. For example, replacing the second of three
                            // children puts the new button back at index 1. The non-null result
                            // ends the search, so iteration does not continue over the changed
                            // list.
                            button.clearViews()
                            val index = changingGroup.children.indexOf(button)
                            generateButton(replacement).also { changedButton ->
                                changingGroup.children.removeAt(index)
                                changingGroup.children.add(index, changedButton)
                                changedButton.setGroup(changingGroup)
                                changingGroup.replaceButtons(::generateButton)
                            }
                        } else {
                            null
                        }
                    }
            }
        // If no slot matched, key is null and no enabled state is set, but the group's view is
        // still rebuilt and swapped.
        key?.enabled = isEnabled
        // The layout swaps the group's view for a freshly built one, keeping the same group key,
        // with no completion handler.
        layout.replaceGroup(oldButton.groupKey!!, changingGroup.buildLayout(), null)
    }

    /**
     * Change the contents of the group whose key is [groupKey].
     * This changes the buttons in a group, does not open the corresponding submenu.
     * @param replacements - The buttons to use as replacements for group buttons
     */
    fun replaceGroupButtons(
        container: TalrerelButtonContainer,
        groupKey: ButtonKey,
        replacements: List<ButtonKey>,
    ) {
        // The method does nothing when the group was never registered or no layout of the
        // container holds it.
        val group = buttonGroups[groupKey] ?: return
        val layout = findLayoutContaining(container, group.groupKey) ?: return
        val newGroup =
            if (replacements.isNotEmpty()) {
                ButtonGroup(
                    group.groupKey,
                    mainButton = createButton(replacements[0], layout),
                    extraButton = null,
                ).apply {
                    val childrenCount = replacements.size
                    for (index in 1 until childrenCount) {
                        createButton(replacements[index], layout).also { child ->
                            child.setGroup(this)
                            children.add(child)
                        }
                    }
                    // Every button of the new group is shown explicitly, including the children,
                    // whatever visibility the reused buttons had before.
                    mainButton!!.show()
                    extraButton?.show()
                    children.forEach { child -> child.show() }
                }.also { newGroup: ButtonGroup ->
                    buttonGroups[newGroup.groupKey] = newGroup
                }.buildLayout()
            } else {
                null
            }
        layout.replaceGroup(group.groupKey, newGroup, null)
    }

    /**
     * Clear the four layouts of the container and set their repartition and expand policy
     * @param container The container to work on
     * @param mode The [Mode3d] to choose the setup
     */
    fun setupLayouts(container: TalrerelButtonContainer, mode: Mode3d) {
        // All four positions are cleared of views, and only the repartition and expand policy
        // differ. Left and right stretch only in MASK_EDITOR, and right spreads evenly only in
        // WHITEPAGE_CAMERA. Top is always even. Bottom stacks on the sides when the flavor flag is
        // set, and is even otherwise. The buttons and buttonGroups maps are not cleared, so the
        // next build overwrites their entries by key.
        val left = container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
        val right = container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
        val top = container.findButtonLayout(TalrerelButtonLayout.Position.TOP)
        val bottom = container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
        left.apply {
            removeAllViews()
            repartition = TalrerelButtonLayout.Repartition.END
            expandPolicy = when (mode) {
                Mode3d.MASK_EDITOR ->
                    TalrerelButtonLayout.ExpandPolicy.STRECH
                else -> TalrerelButtonLayout.ExpandPolicy.CLASSIC
            }
        }
        right.apply {
            removeAllViews()
            repartition =
                when (mode) {
                    Mode3d.WHITEPAGE_CAMERA ->
                        TalrerelButtonLayout.Repartition.EVEN
                    else -> TalrerelButtonLayout.Repartition.END
                }
            expandPolicy = when (mode) {
                Mode3d.MASK_EDITOR ->
                    TalrerelButtonLayout.ExpandPolicy.STRECH
                else -> TalrerelButtonLayout.ExpandPolicy.CLASSIC
            }
        }
        top.apply {
            removeAllViews()
            repartition = TalrerelButtonLayout.Repartition.EVEN
            expandPolicy = TalrerelButtonLayout.ExpandPolicy.CLASSIC
        }
        bottom.apply {
            removeAllViews()
            repartition = if (bottom.context.resolveBoolRes(R.bool.configurator_menu_side_stacking)) {
                TalrerelButtonLayout.Repartition.SIDES
            } else {
                TalrerelButtonLayout.Repartition.EVEN
            }
            expandPolicy = TalrerelButtonLayout.ExpandPolicy.CLASSIC
        }
    }

    /**
     * Enable or disable the button corresponding to the [button] key.
     * This enables/disables the button, does not open the corresponding submenu.
     */
    fun setButtonEnabled(button: ButtonKey, isEnabled: Boolean) {
        // Acts on the view stored by the last createButton for that key, and ignores an unknown
        // key or a missing view. The button's own enabled field, which addMenu filters on, is not
        // changed here.
        buttons[button]?.view?.isEnabled = isEnabled
    }

    /**
     * Toggle the menu whose definition is given.
     * @param layout The layout containing the new menu button
     * @param group The [ButtonGroup] to toggle
     */
    private fun toggleMenu(
        layout: TalrerelButtonLayout,
        group: ButtonGroup,
        completionHandler: (() -> Unit)?,
    ) {
        // Generate buttons
        val onCreate = { key: ButtonKey -> createButton(key, layout) }

        // Menu
        if (!group.hasExtraButton) throw IllegalStateException(
            "Cannot toggle the menu for ${group.groupKey}" +
                " which is not a menu !",
        )
        // Only groups with an extra button can toggle, and any other group throws before this
        // point. replaceButtons runs after the flip, so it sees the new opened value. The layout
        // then swaps the group's view and receives the completion handler.
        group.opened = !group.opened
        group.replaceButtons(onCreate)
        layout.replaceGroup(group.groupKey, group.buildLayout(), completionHandler)
    }

    /**
     * Toggle the menu holding the [mainButtonKey] button after closing the other opened menus of its layout,
     * or only rebuild its buttons if [toggle] is false.
     *
     * @param container Used to find the [TalrerelButtonLayout] holding the menu.
     */
    fun toggleGroup(
        container: TalrerelButtonContainer,
        mainButtonKey: ButtonKey,
        toggle: Boolean,
        completionHandler: (() -> Unit)?,
    ) {
        // Each of the three lookups returns early when it fails, but still invokes
        // completionHandler. The fallback to Unit only covers a null handler.
        val button = buttons[mainButtonKey] ?: return completionHandler?.invoke() ?: Unit
        val group = buttonGroups[button.groupKey] ?: return completionHandler?.invoke() ?: Unit
        val layout = findLayoutContaining(container, group.groupKey) ?:
        return completionHandler?.invoke() ?: Unit
        if (toggle) {
            // Other open menus of the same layout are closed first. After the toggle, at most one
            // registered menu of this layout stays open.
            closeOtherGroups(parent = layout, group = group)
            toggleMenu(layout = layout, group = group, completionHandler)
        } else {
            // Without toggle, opened is left as it is. The buttons are only regenerated and the
            // group's view swapped, passing the handler on to the layout.
            group.replaceButtons(buttonCreator = { key: ButtonKey -> createButton(key, layout) })
            layout.replaceGroup(group.groupKey, group.buildLayout(), completionHandler)
        }
    }

    /**
     * Notify the [Animator]s to start the fade in.
     * Then, spawn the views.
     */
    fun startEntryAnimations(
        animations: MutableCollection<Animator>,
        layout: TalrerelButtonLayout?,
        groups: List<ButtonGroup>,
    ) {
        // Create the buttons
        layout?.let { resultLayout ->
            groups.forEach { group ->
                val newGroup = group.buildLayout()
                // Each view is set fully transparent and given an alpha animator from 0 to 1. The
                // animators are only collected, so the caller must start them.
                newGroup.buttons.forEach { buttonInstance ->
                    buttonInstance.view.alpha = 0f
                    val startAlpha = buttonInstance.view.alpha
                    animations.add(
                        ObjectAnimator.ofFloat(
                            buttonInstance.view,
                            "alpha",
                            startAlpha,
                            1f,
                        ),
                    )
                }
                // The group is added after its views are zeroed, so it does not appear at full
                // opacity before its fade-in starts. A null layout adds nothing and collects no
                // animators.
                resultLayout.addGroup(newGroup)
            }
        }
    }

    /**
     * Add the configurator buttons, spread or as a menu depending on the flavor.
     */
    private fun addConfiguratorMenu(
        context: Context,
        layout: TalrerelButtonLayout,
        groups: MutableList<ButtonGroup>,
        modes: Mode3d,
    ) {
        // The flavor flag decides whether the configurator buttons stand as separate groups or are
        // folded into the MENU_CONFIGURATOR menu.
        if (context.resolveBoolRes(R.bool.configurator_menu_spread_config_buttons)) {
            addConfiguratorButtons(context, layout, groups)
        } else {
            addMenu(
                layout,
                groups,
                modes,
                ButtonKey.MENU_CONFIGURATOR,
                ButtonKey.MENU_CONFIGURATOR_OPENED,
            )
        }
    }

    /**
     * Add a whole menu group to the layout. A menu with only one button is added as a single button.
     */
    private fun addMenu(
        layout: TalrerelButtonLayout,
        groups: MutableList<ButtonGroup>,
        modes: Mode3d,
        menuMainAction: ButtonKey,
        menuExtraAction: ButtonKey,
    ) {
        val context = layout.context
        // Candidate child keys are gathered first, without views, through the add helpers given
        // only a key list. They are then filtered, and only the survivors get views. Any other
        // menu key throws.
        val newButtons: MutableList<ButtonKey> = when (menuMainAction) {
            ButtonKey.CAMERA_MODES -> {
                // Both entries need the switch-mode flag. AR also needs AR among the available
                // modes, and whitepage also needs the whitepage flag.
                val switchMode = context.resolveBoolRes(R.bool.configurator_button_switch_mode)
                val whitepage = switchMode && context.resolveBoolRes(
                    R.bool.enable_whitepage,
                )
                val ar = switchMode && AppPreferences.instance.getAvailableModes(context).contains(Mode3d.AR)
                ArrayList<ButtonKey>().apply {
                    if (ar) {
                        add(ButtonKey.SWITCH_AR)
                    }
                    if (whitepage) {
                        if (ar) {
                            // When AR is also offered, the shared constant's label is changed to
                            // the whitepage string. The change persists for every later use of
                            // WHITEPAGE_OPEN_CAMERA, even where AR is absent.
                            ButtonKey.WHITEPAGE_OPEN_CAMERA.apply {
                                buttonText = R.string.whitepage
                            }
                        }
                        add(ButtonKey.WHITEPAGE_OPEN_CAMERA)
                    }
                }
            }
            ButtonKey.MENU_CONFIGURATOR -> {
                ArrayList<ButtonKey>().apply {
                    if (modes !in menuFreeModes) {
                        addConfiguratorButtons(context, createdButtons = this)
                    }
                }
            }
            ButtonKey.MENU_END_ACTIONS -> {
                // End actions are checked with opened false here, while the general menu below
                // checks them with opened true.
                buildEndActions(context, modes, opened = false)
            }
            ButtonKey.MENU_GENERAL -> {
                ArrayList<ButtonKey>().apply {
                    if (modes !in menuFreeModes) {
                        // The session is read once and supplies both the price and the
                        // multi-selection activation states below.
                        val session = AppController.apiClient.currentState()
                        // Reset is left out in the three freeze modes.
                        if (modes !in listOf(Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE, Mode3d.FREEZE_PRECOMPUTED)) {
                            addResetButton(context, createdButtons = this, mode = modes, justOpened = false)
                        }
                        addWebButton(context, createdButtons = this)
                        // The activation flag is set on the shared constant only when the button
                        // passes its check, and createButton later copies it to the view. Price
                        // toggle is activated when raw price display is off.
                        if (addPriceToggleButton(context, createdButtons = this)) {
                            ButtonKey.PRICE_TOGGLE.isActivated =
                                !Model.rawPriceDisplay(session.catalog)
                        }
                        if (addMultiSelectionButton(context, createdButtons = this)) {
                            // Multi-selection is activated only when the session's button state is
                            // ENABLED.
                            ButtonKey.MULTI_SELECTION.isActivated = session.multiSelectionButtonState ==
                                ConfigurationSession.MultiselectButtonState.ENABLED
                        }
                        addPoiiButton(context, createdButtons = this, justOpened = false)
                        addPhotoButton(context, createdButtons = this)
                        addPhotoShareButton(context, createdButtons = this, justOpened = true)
                        // The end actions are appended last, after share, in cart, direct send,
                        // project order.
                        addAll(buildEndActions(context, modes, opened = true))
                    }
                }
            }
            else -> throw IllegalArgumentException("Unsupported menu : $menuMainAction")
        }
        // filter out disabled actions THEN process the group
        newButtons.iterator().run {
            // A key is dropped only when a ConfiguratorButton already exists for it and is
            // disabled. Keys never built before are kept.
            while (hasNext()) {
                val action = next()
                if (buttons.containsKey(action) && !buttons[action]!!.enabled) {
                    remove()
                }
            }
        }
        when {
            // One remaining key becomes a plain group keyed by itself rather than by the menu key.
            // Zero keys add nothing, not even the menu button.
            newButtons.size == 1 -> {
                addButton(layout, groups, newButtons[0])
            }
            newButtons.size > 1 -> {
                // Two or more keys make a group keyed by the menu key, with the closed-state
                // constant as the main button and the opened-state constant as the extra button.
                // Each child gets its views now and is linked to the group.
                val group = ButtonGroup(
                    groupKey = menuMainAction,
                    mainButton = createButton(
                        action = menuMainAction,
                        layout = layout,
                    ),
                    extraButton = createButton(
                        action = menuExtraAction,
                        layout = layout,
                    ),
                ).apply {
                    newButtons.forEach { key ->
                        createButton(
                            action = key,
                            layout = layout,
                        ).also { button ->
                            button.setGroup(this@apply)
                            children.add(button)
                        }
                    }
                }
                groups.add(group)
            }
        }
    }

    /**
     * @param animations Notify a new [Animator] for each view to fade-out.
     */
    fun startExitAnimations(animations: MutableCollection<Animator>, container: ViewGroup?) {
        // A null container adds nothing. Each direct child gets an alpha animator from its current
        // alpha to 0, which the caller must start.
        if (container != null) {
            for (index in 0 until container.childCount) {
                val child = container.getChildAt(index)
                animations.add(ObjectAnimator.ofFloat(child, "alpha", child.alpha, 0f))
            }
        }
    }

    /**
     * Closes all other opened menus shown in the [parent] layout.
     * @return If a menu has been closed.
     */
    fun closeOtherGroups(parent: TalrerelButtonLayout, group: ButtonGroup?): Boolean {
        var changed = false
        buttonGroups.values.forEach {
            // Only open menu groups registered in buttonGroups and present in this layout's
            // buttonMap are closed, skipping group itself. Passing null closes every one of them.
            if (it != group && it.hasExtraButton && it.opened && it.groupKey in parent.buttonMap.keys) {
                toggleMenu(parent, it, completionHandler = null)
                changed = true
            }
        }
        return changed
    }

    /**
     * End actions are the cart, direct send and project buttons.
     */
    private fun buildEndActions(
        context: Context,
        modes: Mode3d,
        opened: Boolean,
    ): MutableList<ButtonKey> {
        // The order is cart, direct send, then project, and each key is added only if its check
        // passes. Menu-free modes give an empty list.
        return ArrayList<ButtonKey>().also { endActions ->
            if (modes !in menuFreeModes) {
                addCartButton(context, createdButtons = endActions, justOpened = opened)
                addDirectSendButton(context, createdButtons = endActions, justOpened = opened)
                addProjectButton(context, createdButtons = endActions, mode = modes, justOpened = opened)
            }
        }
    }

    /**
     * Each constant fixes the layout type, label and icon resources, the input action, and
     * optional color overrides, where -1 means none. buttonText, buttonIcon and isActivated are
     * mutable and shared by every menu and instance.
     */
    enum class ButtonKey(
        internal val type: ButtonLayoutType,
        internal var buttonText: Int = -1,
        internal var buttonIcon: Int,
        internal val buttonInput: Action,
        internal val drawableTintOverride: Int = -1,
        internal val drawableTintOverrideWithBackgroundBar: Int = -1,
        internal val backgroundTintOverride: Int = -1,
        internal val defaultState: Boolean = true,
        var isActivated: Boolean = false,
    ) {
        ADD_FURNITURE(ButtonLayoutType.ICON, R.string.gamepad_add, R.drawable.ic_add, Action.ADD_FURNITURE),
        BOOKMARKS(
            ButtonLayoutType.ICON,
            R.string.gamepad_bookmark,
            R.drawable.ic_bookmarks_toggle,
            Action.BOOKMARKS,
            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed,
        ),
        CAMERA_MODES(ButtonLayoutType.ICON, R.string.see_at_home, R.drawable.ic_switch_cam, Action.CAMERA_MODES),
        /**
         * The opened variants share the closed constant's action, so clicking either state sends
         * the same input. Only the label and icon change.
         */
        CAMERA_MODES_OPENED(
            ButtonLayoutType.ICON,
            R.string.see_at_home,
            R.drawable.ic_arrow_left,
            Action.CAMERA_MODES,
        ),
        CAPTURE_EDIT(ButtonLayoutType.ICON, R.string.edit, R.drawable.ic_edit, Action.EDIT_CAPTURE),
        CART(ButtonLayoutType.ICON_EMPHASIS, R.string.gamepad_cart, R.drawable.ic_cart, Action.CART),
        CONFIGURE_ACCESSORIES(
            ButtonLayoutType.ICON,
            R.string.gamepad_options,
            R.drawable.ic_config_accessories,
            Action.CONFIGURE_ACCESSORIES,
        ),
        CONFIGURE_SHADES(
            ButtonLayoutType.ICON,
            R.string.gamepad_shades,
            R.drawable.ic_config_shades,
            Action.CONFIGURE_SHADES,
        ),
        DATASHEET(ButtonLayoutType.ICON, R.string.gamepad_product_sheet, R.drawable.ic_datasheet, Action.DATASHEET),
        DIRECT_SEND(ButtonLayoutType.ICON_EMPHASIS, R.string.gamepad_send, R.drawable.ic_send, Action.DIRECT_SEND),
        DRAWING_CLEAR(ButtonLayoutType.ICON, R.string.delete, R.drawable.ic_delete, Action.DRAWING_CLEAR),
        DRAWING_VALIDATE(ButtonLayoutType.ICON, android.R.string.ok, R.drawable.ic_save, Action.DRAWING_VALIDATE),
        DRAWING_REDO(ButtonLayoutType.ICON, R.string.redo, R.drawable.ic_redo, Action.DRAWING_REDO),
        DRAWING_UNDO(ButtonLayoutType.ICON, android.R.string.cancel, R.drawable.ic_undo, Action.DRAWING_UNDO),
        ERASER_CORRECTION_APPLY(ButtonLayoutType.ICON, R.string.erase, R.drawable.ic_eraser, Action.ERASER_FIX_APPLY),
        ERASER_CORRECTION_CANCEL(
            ButtonLayoutType.ICON,
            android.R.string.cancel,
            R.drawable.ic_delete,
            Action.ERASER_FIX_CANCEL,
        ),
        ERASER_CORRECTION_RESET(ButtonLayoutType.ICON, R.string.reset, R.drawable.ic_reset, Action.ERASER_FIX_RESET),
        ERASER_CORRECTION_VALIDATE(
            ButtonLayoutType.ICON,
            R.string.save,
            R.drawable.ic_save,
            Action.ERASER_FIX_VALIDATE,
        ),
        LINE_EDITOR_CLEAR(ButtonLayoutType.ICON, R.string.delete, R.drawable.ic_delete, Action.LINE_EDITOR_CLEAR),
        LINE_EDITOR_VALIDATE_RESULT(
            ButtonLayoutType.ICON,
            android.R.string.ok,
            R.drawable.ic_save,
            Action.LINE_EDITOR_VALIDATE_RESULT,
        ),
        MENU_CONFIGURATOR(
            ButtonLayoutType.ICON,
            R.string.gamepad_options,
            R.drawable.ic_arrow_top_light,
            Action.MENU_CONFIGURATOR,
        ),
        MENU_CONFIGURATOR_OPENED(
            ButtonLayoutType.ICON,
            R.string.close,
            R.drawable.ic_arrow_bottom_light,
            Action.MENU_CONFIGURATOR,
        ),
        MENU_END_ACTIONS(
            ButtonLayoutType.ICON,
            R.string.gamepad_finish,
            R.drawable.ic_arrow_top_light,
            Action.MENU_END_ACTIONS,
        ),
        MENU_END_ACTIONS_OPENED(
            ButtonLayoutType.ICON,
            R.string.close,
            R.drawable.ic_arrow_bottom_light,
            Action.MENU_END_ACTIONS,
        ),
        MENU_GENERAL(ButtonLayoutType.ICON, R.string.gamepad_more, R.drawable.ic_tools, Action.MENU_GENERAL),
        MENU_GENERAL_OPENED(ButtonLayoutType.ICON, R.string.close, R.drawable.ic_close, Action.MENU_GENERAL),
        MULTI_SELECTION(
            ButtonLayoutType.ICON_FOR_TINT,
            R.string.multiselection,
            R.drawable.ic_multiselection_toggle,
            Action.PROJECT_TOP_MULTISELECTION,
            drawableTintOverride = R.color.icons_tint_darker_nothing,
            backgroundTintOverride = R.color.buttons_themable_visualization_background_no_activation,
        ),
        NEXT_PRODUCT(ButtonLayoutType.ICON, R.string.next, R.drawable.ic_arrow_right, Action.NEXT_PRODUCT),
        POIC(
            ButtonLayoutType.ICON,
            R.string.gamepad_options,
            R.drawable.ic_config_accessories,
            Action.POIC,
            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed,
        ),
        POII(
            ButtonLayoutType.ICON,
            R.string.gamepad_dimensions,
            R.drawable.ic_dimensions,
            Action.POII,
            drawableTintOverride = R.color.visualization_icons_tint_darker_no_pressed,
        ),
        PREVIOUS_PRODUCT(ButtonLayoutType.ICON, R.string.previous, R.drawable.ic_arrow_left, Action.PREVIOUS_PRODUCT),
        PRICE_TOGGLE(
            ButtonLayoutType.ICON_FOR_TINT,
            R.string.price,
            R.drawable.ic_price_toggle,
            Action.PRICE_TOGGLE,
            drawableTintOverride = R.color.icons_tint_darker_nothing,
            backgroundTintOverride = R.color.buttons_themable_visualization_background_no_activation,
        ),
        PROJECT_CREATE_CAPTURE(
            ButtonLayoutType.ICON,
            R.string.save,
            R.drawable.ic_action_pause,
            Action.PROJECT_CREATE,
            drawableTintOverride = R.color.visualization_icons_tint_emphasis,
            backgroundTintOverride = R.color.buttons_themable_neutral_background,
        ),
        PROJECT_CREATE_ROOM(
            ButtonLayoutType.ICON,
            R.string.gamepad_project,
            R.drawable.ic_action_save,
            Action.PROJECT_CREATE,
        ),
        PROJECT_EDIT(ButtonLayoutType.ICON, R.string.gamepad_project, R.drawable.ic_action_edit, Action.PROJECT_EDIT),
        PROJECT_SAVE(ButtonLayoutType.ICON, R.string.gamepad_project, R.drawable.ic_action_save, Action.PROJECT_SAVE),
        /**
         * REMOVE_FURNITURE is the only constant here with a bar-specific tint, so on the
         * background bar it exercises the contrast fallback in createButton.
         */
        REMOVE_FURNITURE(
            ButtonLayoutType.ICON_FOR_TINT,
            R.string.delete,
            R.drawable.ic_delete,
            Action.REMOVE_FURNITURE,
            drawableTintOverride = R.color.icons_tint_cancel,
            drawableTintOverrideWithBackgroundBar = R.color.buttons_background_cancel,
            backgroundTintOverride = R.color.buttons_background_cancel,
        ),
        REPLACE_FURNITURE(
            ButtonLayoutType.ICON_EMPHASIS,
            R.string.replace,
            R.drawable.ic_action_replace,
            Action.REPLACE_FURNITURE,
        ),
        RESET(ButtonLayoutType.ICON, R.string.recenter, R.drawable.ic_reset, Action.RESET),
        RESET_AR(ButtonLayoutType.ICON, R.string.recenter, R.drawable.ic_reset, Action.RESET),
        RALRALIX_TOOLS(
            ButtonLayoutType.ICON,
            R.string.tools_internal,
            R.drawable.ic_edit,
            Action.RALRALIX_TOOLS_OPENING,
        ),
        SETTINGS(ButtonLayoutType.BASIC, R.string.parameters, 0, Action.SETTINGS),
        PHOTO(ButtonLayoutType.ICON, R.string.screen_shot, R.drawable.ic_photo, Action.PHOTO),
        /**
         * Share and photo map to the same action and differ only in label, icon and the check that
         * shows them.
         */
        PHOTO_SHARE(ButtonLayoutType.ICON, R.string.gamepad_share, R.drawable.ic_share, Action.PHOTO),
        SWITCH_360(ButtonLayoutType.ICON, R.string.gamepad_switch_3d, R.drawable.ic_switch_360, Action.SWITCH_3D),
        /**
         * SWITCH_AR and SWITCH_360 send the same action, and SWITCH_AR adds its own icon tint.
         */
        SWITCH_AR(
            ButtonLayoutType.ICON,
            R.string.gamepad_switch_ar,
            R.drawable.ic_switch_cam,
            Action.SWITCH_3D,
            drawableTintOverride = R.color.visualization_icons_tint_switch_ar,
        ),
        THEMES(ButtonLayoutType.ICON, R.string.gamepad_shades, R.drawable.ic_config_shades, Action.THEMES),
        VIDEOS(ButtonLayoutType.ICON, R.string.videos, R.drawable.ic_video_3d, Action.VIDEOS),
        VERTICALITY_VALIDATE(
            ButtonLayoutType.ICON,
            android.R.string.ok,
            R.drawable.ic_save,
            Action.VERTICALITY_VALIDATE,
        ),
        WEB(ButtonLayoutType.ICON, R.string.website, R.drawable.ic_website_product, Action.WEB),
        WHITEPAGE_OPEN_CAMERA(
            ButtonLayoutType.ICON,
            R.string.see_at_home,
            R.drawable.ic_whitepage,
            Action.WHITEPAGE_OPEN_CAMERA,
        ),
        /**
         * This constant has no label, with buttonText left at -1. Its round layout has no text
         * view, so no label is ever read for it.
         */
        WHITEPAGE_TAKE_PHOTO(
            ButtonLayoutType.ROUND_BIG_ICON,
            buttonIcon = R.drawable.ic_photo,
            buttonInput = Action.WHITEPAGE_TAKE_PHOTO,
            backgroundTintOverride = R.color.buttons_background_opaque,
        ),
        WHITEPAGE_CANCEL(
            ButtonLayoutType.ICON,
            android.R.string.cancel,
            R.drawable.ic_action_close,
            Action.WHITEPAGE_CANCEL,
            drawableTintOverride = R.color.button_cancel_stronger_top_color,
            backgroundTintOverride = R.color.buttons_background_cancel_stronger,
        ),
        ;

        /**
         * Sets the same isActivated property that addMenu writes directly.
         */
        fun setIsActivated(activated: Boolean) {
            isActivated = activated
        }
    }

    /**
     * The layout inflated for a button.
     */
    enum class ButtonLayoutType(internal val layoutId: Int) {
        BASIC(R.layout.fragment_visualization_controls_basic),
        BASIC_COUNT(R.layout.fragment_visualization_controls_count),
        ICON(R.layout.fragment_visualization_controls_icon),
        ICON_EMPHASIS(R.layout.fragment_visualization_controls_icon_emphasis),
        ICON_FOR_TINT(R.layout.fragment_visualization_controls_icon_for_tint),
        ROUND_BIG_ICON(R.layout.fragment_visualization_controls_round),
        ROUND_COUNTER(R.layout.fragment_visualization_controls_round_counter),
    }

    interface Callback {
        fun call()
    }

    /** Run once the menus have been built and their animations started. */
    interface ButtonCallback {
        fun run()
    }

    companion object {
        /**
         * Modes listed here get no regular menu buttons: buildMainMenu adds nothing, and the
         * general and configurator menus and buildEndActions collect no keys.
         */
        private val menuFreeModes =
            listOf(
                Mode3d.ERASER,
                Mode3d.LINE_EDITOR,
                Mode3d.MASK_EDITOR,
                Mode3d.VERTICALITY,
                Mode3d.WHITEPAGE_CAMERA,
                Mode3d.WHITEPAGE_EDITOR,
            )
        val configuratorButtons =
            setOf(
                ButtonKey.CONFIGURE_ACCESSORIES,
                ButtonKey.CONFIGURE_SHADES,
                ButtonKey.POII,
                ButtonKey.POIC,
                ButtonKey.THEMES,
            )
        /**
         * Keyed by resource id only, so the first value read for an id is returned for the life of
         * the process, even when called with other Resources.
         */
        private val boolResCache = mutableMapOf<Int, Boolean>()

        /**
         * Returns the project button matching the automatic project saving setting.
         */
        val defaultMenuMode: ButtonKey
            get() = (DataLayerManager.instance!!.get(DataLayerManager.DataLayerType.VERSION) as VersionCache).run {
                // The value is computed on every access, so it follows the current automatic
                // saving setting. The !! throws if the data layer manager has no instance.
                if (ModelConfiguration.isProjectSavingAutomaticEnabled) {
                    ButtonKey.PROJECT_EDIT
                } else {
                    ButtonKey.PROJECT_SAVE
                }
            }

        /**
         * Reads the boolean resource [flag] and caches it in [boolResCache].
         */
        fun Resources.boolResExt(@BoolRes flag: Int): Boolean =
            boolResCache[flag] ?: getBoolean(flag).also {
                // The value is stored only after getBoolean succeeds, so a missing resource throws
                // and leaves nothing cached.
                boolResCache[flag] = it
            }

        /**
         * Reads the cached boolean resource [flag] from this [Context].
         */
        fun Context.resolveBoolRes(@BoolRes flag: Int): Boolean =
            resources.boolResExt(flag)

        /** The same cached read, in the form the button checks call. */
        @JvmStatic
        fun readBoolRes(resources: Resources, @BoolRes flag: Int): Boolean = resources.boolResExt(flag)
    }
}
