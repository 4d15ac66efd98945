/*
 * Builds and holds the rows of a settings screen and wires their callbacks, in full or live mode
 * depending on the screen placement it is given. clear() is the entry point: when store mode is
 * on, it shows a non-cancelable password dialog and builds an empty list, and a confirmed password
 * reaches setValue, which rebuilds the visible list. Each rebuild clears settingsItems, itemPairs
 * and filterItems, then appends rows section by section, passing each row its index in
 * settingsItems. onPause detaches the callbacks of any dialog found under a DialogTag, and onStart
 * attaches them again. The ready flag, set by hideKeyboard, gates refreshItems, setAccountType and
 * the setFilters call that ends a rebuild.
 */
package app.cart.controller

import android.content.Context
import android.content.DialogInterface
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import app.catalog.actions.BugReportHelper
import app.catalog.actions.DecimalConstants
import app.catalog.actions.PriceConstants
import app.catalog.actions.ViewUtils
import app.configurator2.SubscriptionBag
import app.configurator3.getFlavorString
import app.configurator3.isOfflineModeVisible
import app.configurator3.withColon
import app.controller.ItemsScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import app.datalayer.cached.VersionCache
import app.device.PermissionHelper
import app.form.FormField
import app.parameters.AppParameters
import app.dorraren.ConfiguratorControllerContract
import app.preferences.AppPreferences
import app.quote.sender.ConfirmationDialogFragment
import app.quote.sender.MessageDialog
import app.quote.sender.PasswordDialog
import app.settings.items.ButtonWithLabelItem
import app.settings.items.ButtonsItem
import app.settings.items.DecimalItem
import app.settings.items.EditTextItem
import app.settings.items.EmptyItem
import app.settings.items.BrandingItem
import app.settings.items.LicenseItem
import app.settings.items.SeparatorItem
import app.settings.items.SettingItem
import app.settings.items.SliderItem
import app.settings.items.SpinnerItem
import app.settings.items.SubtitleItem
import app.settings.items.SwitchItem
import app.settings.items.TextValueItem
import app.settings.items.TitleItem
import app.storemode.StoreModeGuard
import app.targets.loader.DateFormats
import com.google.common.collect.Lists
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.math.BigDecimal
import java.text.ParseException
import java.util.concurrent.atomic.AtomicReference
import unnamed.CatalogActionClickListener
import unnamed.CatalogLabelFunction
import unnamed.ColorValueGetter
import unnamed.ConfigValueGetter
import unnamed.EcolixCredentialReader
import unnamed.EcolixCredentialWriter
import unnamed.FilterKeyFunction
import unnamed.FilterParameterListener
import unnamed.FilterSliderListener
import unnamed.PriceToggleListener
import unnamed.SettingsSaver

/**
 * The placement passed in is handed to the base class and also decides mode below.
 */
class SettingsController(instanceKey: ScreenPlacement) : ActivityFragmentBase(instanceKey), ItemsScreen, FormField {

    /**
     * Receives onAdd from refreshItems and onMove from setAccountType. Both calls are skipped
     * while it is null. It is replaced through setActionListener.
     */
    var listener: ItemsScreen.ItemActions? = null

    /**
     * Every row is created with settingsItems.size as its position just before it is added, so a
     * row's position equals its index here. Keep that when inserting rows: compute the position at
     * the moment of adding, not earlier.
     */
    private val settingsItems = ArrayList<SettingItem>()

    /**
     * Maps each account type to a section title and its first field. setAccountType uses the pair
     * to move to that section. It is cleared and refilled on each rebuild, so it only refers to
     * items in the current list.
     */
    private val itemPairs = LinkedHashMap<ItemsScreen.AccountType, Pair<SettingItem, SettingItem>>()

    /**
     * Only SETTINGS_IN_ACTIVITY gives FULL_MODE. Every other placement, including any added later,
     * falls to LIVE_MODE.
     */
    override val mode: ItemsScreen.ViewMode = if (instanceKey == ScreenPlacement.SETTINGS_IN_ACTIVITY) {
        ItemsScreen.ViewMode.FULL_MODE
    } else {
        ItemsScreen.ViewMode.LIVE_MODE
    }

    /**
     * Holds the subset of rows whose shown value can change from outside: filter sliders and
     * spinners, filter decimals, price switches and price coefficients. refreshItems walks only
     * this list. The 10 is an initial capacity and does not limit the size.
     */
    private val filterItems = ArrayList<SettingItem>(10)

    /**
     * switchStoreMode registers work here under the key "StoreModeStarter", and onPause calls
     * disposeAll on it.
     */
    private val cacheLoader = SubscriptionBag()

    /**
     * Returns the live backing list rather than a copy, so callers see each rebuild's clear and
     * refill in place.
     */
    override val items: MutableList<SettingItem> get() = settingsItems

    /**
     * Does nothing until hideKeyboard has set ready. After that it calls refresh(activity) on each
     * row in filterItems and then notifies the listener once. The activity!! throws if the
     * controller is detached while ready.
     */
    fun refreshItems() {
        if (ready) {
            filterItems.forEach {
                it.refresh(activity!!)
            }

            // Sent once after all filter rows have refreshed, not once per row. It is skipped when
            // no listener is set.
            listener?.onAdd()
        }
    }

    /**
     * Besides its name, this resets the opening mode to NORMAL and marks the screen ready, which
     * unlocks refreshItems, setAccountType and the setFilters call at the end of a rebuild.
     */
    override fun hideKeyboard() {
        openingMode = OpeningMode.NORMAL
        ready = true
    }

    /**
     * Builds a spinner whose value source and selection listener share the same key. The options
     * come from the given string resources in argument order, so with low, medium, high the
     * indexes are 0, 1 and 2.
     */
    fun createSpinnerItem(position: Int, label: String, key: String, @StringRes vararg textResIds: Int) = SpinnerItem(
            activity!!,
            position,
            label,
            ContextLookup(key),
            ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item).apply {
                // capitalize() upper-cases only the first character of each resolved label, for
                // example "medium" becomes "Medium".
                addAll(textResIds.map { getFlavorString<SettingsController>(it).capitalize() })
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            },
            SpinnerSelectionListener(key)
    )

    /**
     * Names the dialogs this screen shows or restores. tag() turns a name into a fragment-manager
     * tag through keyFor, for example LOGOUT becomes keyFor("SettingsControllerDialog-LOGOUT").
     * The same name therefore finds a dialog that the fragment manager recreated.
     */
    enum class DialogTag {
        DOWNLOAD_ALL,
        LOGOUT,
        PASSWORD_STORE_MODE,
        PASSWORD_UNLOCK,
        UPDATE;

        // onPause and onStart iterate or look up these tags, so a new constant is covered by
        // onPause automatically but needs its own line in onStart.
        fun tag(controller: ActivityFragmentBase) = controller.keyFor("SettingsControllerDialog-$name")
    }

    // region DialogClickListeners
    val logoutListener: (DialogInterface, Int) -> Unit = DialogClickHandler(1, this)
    /**
     * Each listener is a DialogClickHandler built once per controller, with its own integer and
     * this controller. onStart reattaches these same instances to restored dialogs.
     */
    val updateListener: (DialogInterface, Int) -> Unit = DialogClickHandler(4, this)
    val downloadAllListener: (DialogInterface, Int) -> Unit = DialogClickHandler(0, this)
    /**
     * Used only for the PASSWORD_UNLOCK dialog, both when clear() shows it and when onStart
     * restores it.
     */
    private val unlockListener: (DialogInterface, Int) -> Unit = DialogClickHandler(3, this)
    /**
     * Attached in onStart to a restored PASSWORD_STORE_MODE dialog. It is internal, so code
     * elsewhere in the module can reach it.
     */
    internal val storeModeListener: (DialogInterface, Int) -> Unit = DialogClickHandler(2, this)
    // endregion


    fun buildSettingsItems(isVisible: Boolean) {
        // Rebuilds the whole row list. With isVisible false, all three collections stay empty.
        // Otherwise, sections are appended in a fixed order: user info, content management,
        // screenshot tools, rendering filters, filter parameters, prices, advanced settings,
        // about, licenses. All three collections are cleared together so itemPairs and filterItems
        // never point at rows from an earlier build.
        this.settingsItems.clear()
        this.itemPairs.clear()
        this.filterItems.clear()
        if (isVisible) {
            // The user-information block appears only in non-public builds, and only when the
            // flavor's default login or default password has non-blank text. If both are blank,
            // the block is skipped.
            if (!getBoolean(R.bool.is_public_app)) {
                val login = getFlavorString<SettingsController>(R.string.default_login)
                val password = getFlavorString<SettingsController>(R.string.default_password)
                if (login.isNotBlank() || password.isNotBlank()) {
                    settingsItems.add(EmptyItem(settingsItems.size))

                    settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.user_information)))
                    // Shows the stored login, or an empty string when none is stored. The value is
                    // read at build time, so a later login change shows only after the next
                    // rebuild.
                    settingsItems.add(
                            TextValueItem(
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.email),
                                    AppPreferences.getLogin().orEmpty()
                            )
                    )
                    // Logout is a ButtonsItem whose listener is given this controller.
                    settingsItems.add(
                            ButtonsItem(
                                    settingsItems.size, getFlavorString<SettingsController>(R.string.log_out), LogoutClickListener(this)
                            )
                    )
                }
            }

            // Position counter shared with the video click listener
            val position = AtomicReference<Int?>(settingsItems.size - 1)

            // The shared position reference declared above starts at the index of the last row
            // added so far. That is 3 after the four user-info rows, or -1 when the user block was
            // skipped and the list was empty. The video row below overwrites it with its own
            // index.
            settingsItems.add(EmptyItem(settingsItems.size))
            settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.content_management)))

            // The last-update row is non-public only.
            if (!getBoolean(R.bool.is_public_app)) {
                // The stored value is read directly from preferences under "LAST_CACHE_UPDATE" and
                // parsed with parseDbDate. A missing key yields null.
                val parsed = AppPreferences.run {
                    try {
                        preferences.getString("LAST_CACHE_UPDATE", null)?.let(DateFormats::parseDbDate)
                    } catch (e: ParseException) {
                        // An unparseable stored date is cleared through setLastCacheUpdate(null),
                        // so the row shows "-" now and the bad value is gone on later builds.
                        setLastCacheUpdate(null)
                        null
                    }
                }

                settingsItems.add(
                        TextValueItem(
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.sentence_catalog_last_update).withColon(),
                                when (parsed) {
                                    // "-" covers both a missing key and a value that failed to
                                    // parse. Otherwise the date is shown in the long format.
                                    null -> "-"
                                    else -> DateFormats.formatLongDate(parsed)
                                }
                        )
                )
            }

            // The three catalog buttons share CatalogActionClickListener and are told apart by its
            // first argument: 0 here, 1 for changing the catalog and 2 for downloading everything.
            // The side label repeats the button text only when activity.lazyFlag is true, and is
            // empty otherwise.
            settingsItems.add(ButtonWithLabelItem(
                    settingsItems.size,
                    if (activity!!.lazyFlag) getFlavorString<SettingsController>(R.string.update_catalog) else "",
                    buttonText = getFlavorString<SettingsController>(R.string.update_catalog),
                    buttonListener = CatalogActionClickListener(0, this)
            ))

            // The catalog-change row is added only when the model controller enables its catalog
            // access chooser.
            if (Model.controller().isCatalogAccessChooserEnabled) {
                settingsItems.add(ButtonWithLabelItem(
                        settingsItems.size,
                        if (activity!!.lazyFlag) getFlavorString<SettingsController>(R.string.catalog_change) else "",
                        buttonText = getFlavorString<SettingsController>(R.string.catalog_change),
                        buttonListener = CatalogActionClickListener(1, this)
                ))
            }
            // The download-all row needs both isOfflineModeVisible(resources, true) and a panel
            // visibility other than HIDDEN.
            if (isOfflineModeVisible(activity!!.resources, true)) {
                val panelVisibility = AppController.NULL_INSTANCE.apiClient.getPanelVisibility()
                if (panelVisibility != ConfiguratorControllerContract.PanelVisibility.HIDDEN) {
                    // ENABLED gives an enabled button, the connection_required label and an orange
                    // color. Any other visible state gives a disabled button, the
                    // usable_without_connection label and a green color.
                    val isActive = panelVisibility == ConfiguratorControllerContract.PanelVisibility.ENABLED

                    settingsItems.add(
                            ButtonWithLabelItem(
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(if (isActive) R.string.connection_required else R.string.usable_without_connection),
                                    buttonText = getFlavorString<SettingsController>(R.string.download_all),
                                    buttonListener = CatalogActionClickListener(2, this),
                                    enabled = isActive,
                                    colorRes = if (isActive) R.color.orange_700 else R.color.light_green_700
                            )
                    )
                }
            }
            // The general-help switch is added in every visible build, with ContextMapper as its
            // value source and ToggleSettingLambda as its handler.
            run {
                settingsItems.add(
                        SwitchItem(
                                activity!!,
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.general_help),
                                ContextMapper, ToggleSettingLambda
                        )
                )
            }

            // The video row exists only when getCompanyUrl returns a URL. The reference is set to
            // the row's index before the row is added, for example 9 if nine rows precede it.
            // VideoClickListener gets the same reference and therefore reads that index.
            VideoPlayer.getCompanyUrl(activity!!)?.let {
                // The reference must be set before the add, because settingsItems.size grows by
                // one once the row is in.
                position.set(settingsItems.size)
                settingsItems.add(
                        ButtonWithLabelItem(
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.introducing_video),
                                getFlavorString<SettingsController>(R.string.replay),
                                VideoClickListener(it, this@SettingsController, position)
                        )
                )
            }

            // Advanced settings
            if (!getBoolean(R.bool.is_public_app)) {
                // Screenshot generator
                if (ModelConfiguration.isScreenshotGenerator) {
                    // Screenshot-generator rows exist only in non-public builds with
                    // ModelConfiguration.isScreenshotGenerator set. This local helper appends a
                    // DecimalItem at the next index, so every call takes its position at the
                    // moment it runs.
                    fun addDecimalItem(string: String, getter: (Context) -> Double, setter: (Context, Double) -> Unit, range: DecimalItem.DecimalRange) = settingsItems.add(
                            DecimalItem(
                                    activity!!, settingsItems.size, string, getter, setter, range
                            )
                    )

                    // In each decimal row, ConfigValueGetter supplies the current value and
                    // SettingsSaver receives edits for the same property.
                    settingsItems.add(EmptyItem(settingsItems.size))
                    // Both view angles use the same DecimalRange, and so do the two output
                    // resolutions further down.
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_view_angle_horizontal), ConfigValueGetter.viewAngleHorizontal, SettingsSaver.viewAngleHorizontal, DecimalItem.DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO))
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_view_angle_vertical), ConfigValueGetter.viewAngleVertical, SettingsSaver.viewAngleVertical, DecimalItem.DecimalRange(0, 3, BigDecimal(360), BigDecimal.ZERO))
                    // BigDecimal(.5) uses the double constructor. 0.5 is exact in binary, so the
                    // value is exactly 0.5; a value such as 0.1 would not be.
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_distance), ConfigValueGetter.initialZoom, SettingsSaver.initialZoom, DecimalItem.DecimalRange(1, 1, BigDecimal(2), BigDecimal(.5)))
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_fov_factor), ConfigValueGetter.fovFactor, SettingsSaver.fovFactor, DecimalItem.DecimalRange(1, 1, BigDecimal(6), BigDecimal(1)))
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_resolution_x), ConfigValueGetter.outputWidth, SettingsSaver.outputWidth, DecimalItem.DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO))
                    addDecimalItem(getFlavorString<SettingsController>(R.string.tools_screenshot_resolution_y), ConfigValueGetter.outputHeight, SettingsSaver.outputHeight, DecimalItem.DecimalRange(0, 4, BigDecimal(9999), BigDecimal.ZERO))

                    // The transparent-output switch reads its state through
                    // TransparentOutputGetter and sends toggles to
                    // TransparentOutputToggleListener.
                    settingsItems.add(
                            SwitchItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_screenshot_transparent),
                                    TransparentOutputGetter, TransparentOutputToggleListener
                            )

                    )

                    // The overlay options come from a string array resource in resource order, so
                    // a spinner index matches the array index that OverlayModeIndexGetter returns.
                    settingsItems.add(
                            SpinnerItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_screenshot_overlay),
                                    OverlayModeIndexGetter,
                                    ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item).apply {
                                        // toList() hands the adapter a list built from the
                                        // resource array.
                                        addAll(getStringArray(R.array.tools_screenshot_overlay_values).toList())
                                        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    },
                                    OverlaySpinnerListener(this@SettingsController)

                            ))

                    // The screenshot-dimensions spinner follows the same index rule, with
                    // ScreenshotDimensionIndexGetter for the current value and
                    // ConfigurationSpinnerListener for changes.
                    settingsItems.add(
                            SpinnerItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_screenshot_dimensions),
                                    ScreenshotDimensionIndexGetter,
                                    ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item).apply {
                                        addAll(getStringArray(R.array.tools_screenshot_dimensions_values).toList())
                                        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    },
                                    ConfigurationSpinnerListener(this@SettingsController)

                            ))
                }

                // The rendering-filter block needs the version's displayAdvancedSettings flag, or
                // a modeleur app. The !! and the cast to VersionCache throw if the data layer is
                // absent or of another type.
                if ((DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).getVersion().displayAdvancedSettings || TalrerelApplication.isModeleurApp(activity!!)) {
                    // Filters

                    settingsItems.add(EmptyItem(settingsItems.size))

                    // Antialiasing is a plain switch. The luminosity, contrast and saturation
                    // sliders are also put in filterItems so refreshItems can update them. Each
                    // takes its value from ColorValueGetter and reports to a FilterSliderListener
                    // numbered 0, 1 and 2 in that order.
                    settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.tools_rendering_filters)))

                    // ANTIALIASING
                    settingsItems.add(SwitchItem(activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_antialiasing),
                            AntialiasActivationLookup, AntialiasToggleListener(this@SettingsController)))
                    // LUMINOSITY
                    settingsItems.add(
                            SliderItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_luminosity).withColon(),
                                    -0.3, 1.0, 0.01, 2,
                                    ColorValueGetter.luminosity, FilterSliderListener(0, this@SettingsController)
                            ).also { filterItems.add(it) })
                    // CONTRAST
                    settingsItems.add(
                            SliderItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_contrast).withColon(),
                                    0.0, 5.0, 0.01, 2,
                                    ColorValueGetter.contrast, FilterSliderListener(1, this@SettingsController)
                            ).also { filterItems.add(it) })
                    // SATURATION
                    settingsItems.add(
                            SliderItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_saturation).withColon(),
                                    0.0, 10.0, 0.01, 2,
                                    ColorValueGetter.saturation, FilterSliderListener(2, this@SettingsController)
                            ).also { filterItems.add(it) })

                    // The default-rendering reset button is not in filterItems, because it has no
                    // value to refresh.
                    settingsItems.add(ButtonsItem(settingsItems.size, getFlavorString<SettingsController>(R.string.tools_default_rendering).capitalize(), ContrastResetClickListener(this@SettingsController)))

                }


                // The filter-parameter block is gated by the enable_rd_functionnalities resource,
                // inside the non-public branch.
                if (getBoolean(R.bool.enable_rd_functionnalities)) {
                    settingsItems.add(EmptyItem(settingsItems.size))
                    settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.filters)))

                    // The default-values button takes only this controller; the rows it affects
                    // are reached through filterItems.
                    settingsItems.add(ButtonsItem(settingsItems.size, getFlavorString(R.string.default_values), FilterDefaultsClickListener(this@SettingsController)))

                    // The filter-order spinner's current index comes from
                    // FilterOrderIndexFunction. It is registered in filterItems so a default reset
                    // can be reflected.
                    settingsItems.add(
                            SpinnerItem(
                                    activity!!,
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.tools_filter_order),
                                    FilterOrderIndexFunction(this@SettingsController),
                                    ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item).apply {
                                        // The order options come from the filter_order_values
                                        // array in resource order.
                                        addAll(getStringArray(R.array.filter_order_values).toList())
                                        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    },
                                    FilterOrderSpinnerListener(this@SettingsController)
                            ).also { filterItems.add(it) })

                    // ROTATION TITLE

                    settingsItems.add(SubtitleItem(settingsItems.size, getFlavorString(R.string.tools_rotation)))
                    // FilterParameterListener's first argument does not follow row order. Rotation
                    // rows use 2, 3 and 4, and translation rows use 5, 0 and 1. When moving rows,
                    // keep each number paired with its FilterKeyFunction.
                    settingsItems.add(

                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_Fcutoffmin),
                                    FilterKeyFunction.rotationMincutoff, FilterParameterListener(2, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 3, DecimalConstants.ONE_HUNDRED, DecimalConstants.ONE_CENT))
                                    .also { filterItems.add(it) }
                    )
                    // Rotation beta uses a range built from the DecimalConstants values
                    // FIVE_HUNDRED and ZERO_AMOUNT.
                    settingsItems.add(

                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_beta),
                                    FilterKeyFunction.rotationBeta, FilterParameterListener(3, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 3, DecimalConstants.FIVE_HUNDRED, DecimalConstants.ZERO_AMOUNT))
                                    .also { filterItems.add(it) }
                    )
                    // Both dcutoff rows pass 2 as the second DecimalRange argument, where the
                    // other filter rows pass 3.
                    settingsItems.add(

                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_dcutoff),
                                    FilterKeyFunction.rotationDcutoff, FilterParameterListener(4, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 2, DecimalConstants.TEN_AMOUNT, DecimalConstants.MIN_STEP))
                                    .also { filterItems.add(it) }
                    )

                    // TRANSLATION TITLE
                    settingsItems.add(SubtitleItem(settingsItems.size, getFlavorString(R.string.tools_translation)))
                    // The translation rows mirror the rotation rows but take the *_ALT and
                    // MIN_STEP_* constants, so the two groups can be tuned separately.
                    settingsItems.add(

                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_Fcutoffmin),
                                    FilterKeyFunction.translationMincutoff, FilterParameterListener(5, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 3, DecimalConstants.ONE_HUNDRED_ALT, DecimalConstants.MIN_STEP_ALT))
                                    .also { filterItems.add(it) }
                    )
                    // Translation beta reports to FilterParameterListener 0.
                    settingsItems.add(

                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_beta),
                                    FilterKeyFunction.translationBeta, FilterParameterListener(0, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 3, DecimalConstants.FIVE_HUNDRED_ALT, DecimalConstants.ZERO_AMOUNT_ALT))
                                    .also { filterItems.add(it) }
                    )
                    // Translation dcutoff reports to FilterParameterListener 1.
                    settingsItems.add(
                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.tools_filter_dcutoff),
                                    FilterKeyFunction.translationDcutoff, FilterParameterListener(1, this@SettingsController),
                                    DecimalItem.DecimalRange(3, 2, DecimalConstants.TEN_AMOUNT_ALT, DecimalConstants.MIN_STEP_THIRD))
                                    .also { filterItems.add(it) }
                    )

                }
                // PRICE
                if ((DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache).getVersion().enableProApp && ModelConfiguration.arePricesEnabled) {
                    // Price rows need both the version's enableProApp flag and
                    // ModelConfiguration.arePricesEnabled.
                    settingsItems.add(EmptyItem(settingsItems.size))
                    settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.prices_management)))
                    // The catalogs are loaded synchronously while the list is being built.
                    val catalogs = DataLayerManager.instance!!.getCatalogs().loadCatalogs(false)
                    // Per-catalog subtitles appear only when there is more than one catalog. With
                    // a single catalog, its rows follow the default-values button directly.
                    val showCatalogNames = catalogs.size > 1
                    // The default-values button receives the whole catalog list loaded above.
                    settingsItems.add(
                            ButtonsItem(
                                    settingsItems.size,
                                    getFlavorString<SettingsController>(R.string.default_values),
                                    CatalogAddListener(this@SettingsController, catalogs)
                            )
                    )
                    // Each catalog contributes a display-prices switch, an optional switch to
                    // always show prices in the default currency, and an optional price
                    // coefficient. All of them go into filterItems.
                    catalogs.forEach { catalog ->

                        if (showCatalogNames) {
                            // The subtitle carries the catalog's name as loaded.
                            settingsItems.add(
                                    SubtitleItem(settingsItems.size, catalog.name)
                            )
                        }

                        // CatalogLabelFunction and PriceToggleListener both take 0 for this switch
                        // and 1 for the default-currency switch, and both get the same catalog.
                        settingsItems.add(

                                SwitchItem(
                                        activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.display_prices),
                                        CatalogLabelFunction(0, catalog),
                                        PriceToggleListener(0, this@SettingsController, catalog)
                                )
                                        .also { filterItems.add(it) }
                        )
                        // The extra switch appears only when the resource flag is on and the
                        // catalog's safeCurrency differs from the default currency. The label is
                        // the resource text, a space, then the currency; for example, text X with
                        // currency USD gives "X USD".
                        if (getBoolean(R.bool.enable_always_display_prices_in) && catalog.safeCurrency() != AppPreferences.defaultCurrency) {
                            // StringBuilder joins exactly three parts, so an empty resource text
                            // would leave a leading space.
                            settingsItems.add(

                                    SwitchItem(
                                            activity!!, settingsItems.size, StringBuilder()
                                            .append(getFlavorString<SettingsController>(R.string.always_display_prices_in))
                                            .append(" ")
                                            .append(AppPreferences.defaultCurrency)
                                            .toString(),
                                            CatalogLabelFunction(1, catalog),
                                            PriceToggleListener(1, this@SettingsController, catalog)
                                    )
                                            .also { filterItems.add(it) }
                            )
                        }
                        // The coefficient row is shown unless hide_price_coefficient is set.
                        // PriceCoefficientGetter reads it and CatalogPriceSetter writes it, both
                        // for this catalog.
                        if (!getBoolean(R.bool.hide_price_coefficient)) {
                            settingsItems.add(

                                    DecimalItem(
                                            activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.catalog_coefficient),
                                            PriceCoefficientGetter(catalog), CatalogPriceSetter(catalog),
                                            DecimalItem.DecimalRange(2, 3, PriceConstants.ONE_HUNDRED_PRICE, PriceConstants.ZERO_PRICE)
                                    ).also { filterItems.add(it) }
                            )
                        }
                    }
                }
            }
            // The advanced-settings section is non-public only and is built even when the earlier
            // blocks were skipped.
            if (!getBoolean(R.bool.is_public_app)) {
                settingsItems.add(EmptyItem(settingsItems.size))
                settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.advanced_settings)))
                // The renderer quality spinner uses the key "RENDERER_QUALITY", with low, medium
                // and high at indexes 0, 1 and 2.
                settingsItems.add(
                        createSpinnerItem(
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.rendering_quality),
                                "RENDERER_QUALITY",
                                R.string.low, R.string.medium, R.string.high
                        )
                )

                // The camera-sensibility spinner uses the same three labels under the key
                // "RENDERER_CAMERA_SENSIBILITY".
                settingsItems.add(
                        createSpinnerItem(
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.renderer_sensibility),
                                "RENDERER_CAMERA_SENSIBILITY",
                                R.string.low, R.string.medium, R.string.high
                        )
                )

                // The available modes are read once and reused for the condition and the
                // constructor arguments below.
                val availableModes = AppPreferences.getAvailableModes(activity!!)

                // The view-mode spinner needs AR to be available, BugReportHelper.debugMode to be
                // on, and a non-modeleur app.
                if (Mode3d.AR in availableModes && BugReportHelper.debugMode) {
                    if (!TalrerelApplication.isModeleurApp(activity!!)) {
                        settingsItems.add(
                                SpinnerItem(
                                        activity!!,
                                        settingsItems.size,
                                        getFlavorString<SettingsController>(R.string.tools_visualization_mode),
                                        ScreenColumnsFunction(Mode3d.AR in availableModes),
                                        ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item).apply {
                                            // Lists.newArrayList copies the array's entries into a
                                            // mutable ArrayList, so removeAt can change it.
                                            val modes = getStringArray(R.array.tools_catalog_view_mode).toList().let { list ->
                                                Lists.newArrayList(list).also {
                                                    // This asks getAvailableModes again rather than
                                                    // reusing availableModes. When AR is absent from
                                                    // that fresh result, the entry at index 1 of the
                                                    // array is dropped.
                                                    if (Mode3d.AR !in AppPreferences.getAvailableModes(activity!!)) {
                                                        it.removeAt(1)
                                                    }
                                                }
                                            }

                                            addAll(
                                                    modes
                                            )
                                            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                        },
                                        ViewModeSelectionListener(this@SettingsController, Mode3d.AR in availableModes)

                                ))
                    }
                }


                // The version cache is fetched again here, with the same !! and cast behavior as
                // above.
                val version = DataLayerManager.instance!!.getDataLayer(DataLayerType.VERSION) as VersionCache
                // The maximum furniture composition row appears only when the version enables
                // multi-furniture. MaxCountReader and MaxCountWriter read and store its value.
                if (version.isMultimeubleEnabled) {
                    settingsItems.add(
                            DecimalItem(
                                    activity!!, settingsItems.size, getFlavorString<SettingsController>(R.string.maximum_furniture_composition),
                                    MaxCountReader, MaxCountWriter,
                                    DecimalItem.DecimalRange(0, 2, BigDecimal(99), BigDecimal.ONE)
                            )
                    )
                }

                // The Ecolix block is gated by show_ecolix_parameters. Each field reads and writes
                // through the EcolixCredentialReader and EcolixCredentialWriter members of the
                // same name.
                if (getBoolean(R.bool.show_ecolix_parameters)) {
                    // The title and the identifier field are kept in locals because itemPairs
                    // needs these exact instances once the block is built.
                    val accountTitle = TitleItem(
                            settingsItems.size,
                            getFlavorString<SettingsController>(R.string.ecolix_account)
                    )
                    settingsItems.add(accountTitle)

                    // Only the password field passes true as the fourth argument.
                    val identifierItem = EditTextItem(
                            activity!!,
                            settingsItems.size,
                            getFlavorString<SettingsController>(R.string.identifier),
                            false,
                            EcolixCredentialReader.login,
                            EcolixCredentialWriter.login
                    )
                    settingsItems.add(identifierItem)

                    settingsItems.add(EditTextItem(
                            activity!!,
                            settingsItems.size,
                            getFlavorString<SettingsController>(R.string.password),
                            true,
                            EcolixCredentialReader.password,
                            EcolixCredentialWriter.password
                    ))

                    settingsItems.add(EditTextItem(
                            activity!!,
                            settingsItems.size,
                            getFlavorString<SettingsController>(R.string.store_code),
                            false,
                            EcolixCredentialReader.storeCode,
                            EcolixCredentialWriter.storeCode
                    ))

                    // Only the Ecolix section is registered in itemPairs, and its target is the
                    // identifier field. setAccountType does nothing for other account types.
                    itemPairs[ItemsScreen.AccountType.ECOLIX_ACCOUNT] = Pair(accountTitle, identifierItem)
                }

                // The store-mode switch is added only when getStoreMode(activity) reports it as
                // available. StoreModeCheck supplies its state and StoreModeToggleHandler handles
                // toggles.
                if (StoreModeGuard.helper.getStoreMode(activity!!).isAvailable()) {
                    settingsItems.add(
                            SwitchItem(
                                activity!!,
                                settingsItems.size,
                                getFlavorString<SettingsController>(R.string.store_mode),
                                StoreModeCheck,
                                StoreModeToggleHandler(this@SettingsController)
                            )
                    )
                }
            }

            // The about section is added in every visible build, public or not.
            settingsItems.add(EmptyItem(settingsItems.size))
            settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.about)))

            // The terms-of-use button appears only when the company-name resource has text. The
            // button and its label use the same string.
            if (getFlavorString<SettingsController>(R.string.terms_of_use_company_name).isNotEmpty()) {
                settingsItems.add(

                        ButtonWithLabelItem(
                                settingsItems.size,
                                buttonText = getFlavorString<SettingsController>(R.string.display_cgu),
                                label = getFlavorString<SettingsController>(R.string.display_cgu),
                                buttonListener = ActivationClickListener(this@SettingsController)
                        )
                )
            }

            // The version text is the fixed prefix "11325-" followed by "cached" when the
            // controller has cached JSON enabled, and "direct" otherwise, for example
            // "11325-cached".
            settingsItems.add(
                    TextValueItem(
                            settingsItems.size, getFlavorString<SettingsController>(R.string.software_version),
                            value = "11325-${
                                if (Model.controller().isCachedJsonEnabled) {
                                    "cached"
                                } else {
                                    "direct"
                                }
                            }"
                    )
            )

            // The license list is fixed. Each entry pairs a display name with a raw resource, and
            // a separator sits between every two entries but not after RxAndroid, which is
            // followed by the branding row and a final empty row.
            settingsItems.add(EmptyItem(settingsItems.size))
            settingsItems.add(TitleItem(settingsItems.size, getFlavorString<SettingsController>(R.string.licenses)))
            settingsItems.add(LicenseItem(settingsItems.size, "Apache Commons IO", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "Efficient Java Matrix Library", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "ExoPlayer", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "Flexible Adapter", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "Glide", R.raw.glide_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "Guava", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "libGDX", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "OkHttp", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, getFlavorString<SettingsController>(R.string.font_licenses), R.raw.fonts))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "Retrofit", R.raw.apache_2_license))
            settingsItems.add(SeparatorItem(settingsItems.size))
            settingsItems.add(LicenseItem(settingsItems.size, "RxAndroid", R.raw.apache_2_license))
            settingsItems.add(BrandingItem(settingsItems.size))
            settingsItems.add(EmptyItem(settingsItems.size))
        }
        // This runs after both the visible and the empty build, but only once ready is set. Before
        // hideKeyboard, setFilters is not called.
        if (ready) {
            activity!!.setFilters(MenuSection.SETTINGS)
        }
    }

    /**
     * For every DialogTag, a dialog still held by the fragment manager loses its onConfirm, and a
     * PasswordDialog also loses its listener, so no restored dialog calls into this controller
     * while it is paused. onStart puts them back.
     */
    override fun onPause() {
        // The cast to ConfirmationDialogFragment? throws if a fragment of another type sits under
        // one of these tags.
        activity!!.supportFragmentManager.run {
            DialogTag.values().forEach {
                (findFragmentByTag(it.tag(this@SettingsController))
                        as ConfirmationDialogFragment?)?.let {
                    it.onConfirm = null
                    (it as? PasswordDialog)?.listener = null
                }
            }
        }
        // The counterpart of the replaceWith call in switchStoreMode.
        cacheLoader.disposeAll()
    }

    /**
     * The key is cast to DialogTag, so any other type throws ClassCastException. Only the two
     * password tags act; the others are ignored.
     */
    override fun setValue(key: Any) {
        when (key as DialogTag) {
            // A confirmed unlock password rebuilds the full list, replacing the empty one that
            // clear() built.
            DialogTag.PASSWORD_UNLOCK -> buildSettingsItems(true)
            DialogTag.PASSWORD_STORE_MODE -> switchStoreMode(true)
            else -> {
            }
        }
    }

    /**
     * Null on either side is treated as an empty string. With no stored password, empty input is
     * accepted; with "abc" stored, only "abc" passes.
     */
    override fun validate(sequence: CharSequence?) =
            AppPreferences.getPassword().orEmpty() == sequence?.toString().orEmpty()

    /**
     * Turning store mode off runs onGranted at once. Turning it on first goes through
     * requestWriteScreenshotPermission, and runs onGranted here only when that call returns true;
     * otherwise the callback is just handed to PermissionHelper.
     */
    fun switchStoreMode(value: Boolean) {
        // onGranted stores the mode, hides the keyboard for the focused view, and puts an
        // OpeningTimerFunction into cacheLoader under "StoreModeStarter".
        val onGranted: () -> Unit = {
            AppParameters.setStoreMode(activity!!, value)
            ViewUtils.hideKeyboard(activity!!.currentFocus)
            cacheLoader.replaceWith("StoreModeStarter", OpeningTimerFunction(this@SettingsController))
        }

        if (value.not() || PermissionHelper.requestWriteScreenshotPermission(activity!!, onGranted)) {
            onGranted()
        }
    }

    /**
     * Calls made before ready is set, or with no listener, are dropped, not queued. The listener's
     * onMove receives the section title first and then the first field.
     */
    override fun setAccountType(marker: ItemsScreen.AccountType) {
        if (ready && listener != null) {
            itemPairs[marker]?.let {
                listener!!.onMove(it.first, it.second)
            }
        }
    }

    /**
     * Store mode on means the settings are locked. In that case a non-cancelable unlock dialog is
     * shown, unless one is already under the PASSWORD_UNLOCK tag, so repeated calls do not stack
     * dialogs. The list is then built hidden.
     */
    override fun clear() {
        val isUnlocked = Model.controller().isStoreModeEnabled.not()
        // The lookup by tag also catches a dialog restored after recreation. That dialog gets its
        // callbacks from onStart, not from here.
        if (isUnlocked.not() && activity!!.supportFragmentManager.findFragmentByTag(DialogTag.PASSWORD_UNLOCK.tag(this)) as PasswordDialog? == null) {
            PasswordDialog.newInstance(
                    getFlavorString<SettingsController>(R.string.unlock_setting),
                    getFlavorString<SettingsController>(R.string.please_enter_password),
                    getFlavorString<SettingsController>(R.string.unlock),
                    DialogTag.PASSWORD_UNLOCK
            ).apply { isCancelable = false }
                    .let {
                        // The callbacks are set on the same instance right after show, so the
                        // dialog has them once it is on screen.
                        it.show(activity!!.supportFragmentManager, DialogTag.PASSWORD_UNLOCK.tag(this))
                        it.onConfirm = unlockListener
                        it.listener = this@SettingsController
                    }
        }

        // With isUnlocked false this leaves the list empty until setValue(PASSWORD_UNLOCK)
        // rebuilds it.
        buildSettingsItems(isUnlocked)
    }

    /**
     * Passing null detaches the listener, which makes refreshItems and setAccountType skip their
     * notifications.
     */
    override fun setActionListener(listener: ItemsScreen.ItemActions?) {
        this.listener = listener
    }

    /**
     * The mirror of onPause: each dialog found under its tag gets back the listener field built
     * for it. The password dialogs also get this controller as their listener.
     */
    override fun onStart() {
        activity!!.supportFragmentManager.run {
            (findFragmentByTag(DialogTag.LOGOUT.tag(this@SettingsController)) as MessageDialog?)?.apply {
                // LOGOUT, UPDATE and DOWNLOAD_ALL are looked up as MessageDialog, and the cast
                // throws if another fragment type uses those tags.
                onConfirm = logoutListener
            }

            (findFragmentByTag(DialogTag.UPDATE.tag(this@SettingsController)) as MessageDialog?)?.apply {
                onConfirm = updateListener
            }

            (findFragmentByTag(DialogTag.DOWNLOAD_ALL.tag(this@SettingsController)) as MessageDialog?)?.apply {
                onConfirm = downloadAllListener
            }

            (findFragmentByTag(DialogTag.PASSWORD_UNLOCK.tag(this@SettingsController)) as PasswordDialog?)?.apply {
                // The unlock dialog gets the same unlockListener that clear() attached when it
                // first showed the dialog.
                onConfirm = unlockListener
                listener = this@SettingsController
            }

            (findFragmentByTag(DialogTag.PASSWORD_STORE_MODE.tag(this@SettingsController)) as PasswordDialog?)?.apply {
                // PASSWORD_STORE_MODE is reattached here even though this class never shows it.
                onConfirm = storeModeListener
                listener = this@SettingsController
            }
        }
    }


    /**
     * Resets the API client's state only while isActive reports true, so calling it when nothing
     * is running does nothing.
     */
    fun stopCachingIfRunning() {
        if (AppController.NULL_INSTANCE.apiClient.isActive()) {
            AppController.NULL_INSTANCE.apiClient.resetState()
        }
    }
}
