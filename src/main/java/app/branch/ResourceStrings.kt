/*
 * Supplies the app model with its configuration values and user-facing texts from Android
 * resources. referencesMode reads a resource alias to choose a ReferencesMode. text maps each
 * Strings key to a flavor-aware string resource, with three exceptions: a Branch key, two asset
 * files copied to disk, and a mail header rewritten for HTML. Any key not handled here is passed
 * to the base class. Several keys share one resource, so editing such a resource changes every
 * text that uses it.
 */
package app.branch

import android.content.Context
import android.util.TypedValue
import app.configurator3.getFlavorString
import app.android.platform.AndroidModelApp
import app.base.android.helpers.copyAssetToFile
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import java.util.regex.Pattern

class ResourceStrings(context: Context) : AndroidModelApp(context) {

    private val context = context

    /**
     * The mode is chosen by which id the configured value resolves to, not by a string comparison.
     */
    override fun referencesMode(): ReferencesMode {
        val outValue = TypedValue()
        // With resolveRefs set to true, references are followed, and resourceId holds the id the
        // value finally came from. If the flavor points inn_references_mode_value at
        // inn_references_mode_stressless, the result is STRESSLESS. Resources throws if the value
        // id is missing.
        context.resources.getValue(R.id.inn_references_mode_value, outValue, true)

        return when (outValue.resourceId) {
            R.id.inn_references_mode_default -> ReferencesMode.DEFAULT
            R.id.inn_references_mode_stressless -> ReferencesMode.STRESSLESS
            else -> ReferencesMode.DEFAULT
        }
    }

    /**
     * Most branches simply call getFlavorString. Keys that share a resource include the depth,
     * height, accessories, shades, sentence_no_information, error_on_model and
     * error_not_enough_space entries, so one translation change affects all of them. Both
     * ERROR_NO_MODEL and ERROR_ON_MODEL use error_on_model.
     */
    override fun text(stringType: Strings): String = when (stringType) {
        // Not a resource string: the application id is the Branch key reported by
        // TalrerelApplication.
        Strings.APPLICATION_ID -> TalrerelApplication.branchKey()
        Strings.BAD_VERSION -> context.getFlavorString(R.string.error_bad_version)
        Strings.CART_EMAIL_CONFIG_HEADER -> context.getFlavorString(R.string.article)
        // Uses the mail header with its line breaks turned into HTML breaks, so the cart email
        // body can be rendered as HTML.
        Strings.CART_EMAIL_CONTACT -> manageNewlines()
        Strings.CART_EMAIL_COURTESY -> context.getFlavorString(R.string.mail_end)
        Strings.CART_EMAIL_GENERIC_TEXT -> context.getFlavorString(R.string.mail_generic_text)
        Strings.CART_EMAIL_INTRODUCTION -> context.getFlavorString(R.string.mail_intro)
        Strings.CART_EMAIL_INTRODUCTION_BIS -> context.getFlavorString(R.string.mail_intro_bis)
        Strings.CART_EMAIL_PARAMETRIC_TITLE -> context.getFlavorString(R.string.dimensions)
        Strings.CART_EMAIL_PARAMETRIC_DEPTH -> context.getFlavorString(R.string.depth)
        Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT -> context.getFlavorString(R.string.doors_count)
        Strings.CART_EMAIL_PARAMETRIC_HEIGHT -> context.getFlavorString(R.string.height)
        Strings.CART_EMAIL_PARAMETRIC_UNITS -> context.getFlavorString(R.string.mm)
        Strings.CART_EMAIL_PARAMETRIC_WIDTH -> context.getFlavorString(R.string.width)
        Strings.CART_EMAIL_PRICE_INDICATIVE -> context.getFlavorString(R.string.indicated_price)
        Strings.CART_EMAIL_PRICE_TOTAL -> context.getFlavorString(R.string.total_price)
        Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES -> context.getFlavorString(R.string.sentence_mail_price_detail)
        Strings.CART_EMAIL_QUANTITY -> context.getFlavorString(R.string.quantity)
        Strings.CART_EMAIL_SUBJECT -> context.getFlavorString(R.string.cart_mail_subject)
        Strings.CATALOG_DEFAULT_DIMENSION_X -> context.getFlavorString(R.string.length)
        Strings.CATALOG_DEFAULT_DIMENSION_Y -> context.getFlavorString(R.string.depth)
        Strings.CATALOG_DEFAULT_DIMENSION_Z -> context.getFlavorString(R.string.height)
        Strings.COLON -> context.getFlavorString(R.string.colon)
        Strings.CONFIGURATOR_N_PRODUCTS -> context.getFlavorString(R.string.products_n)
        Strings.CONFIGURATOR_SELECTION_MULTIPLE -> context.getFlavorString(R.string.furniture_selections)
        Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER -> context.getFlavorString(R.string.configurator_banner_chooser_categories)
        // capitalize only upper-cases the first character, so a resource "material" becomes
        // "Material". The rest of the text is left as it is.
        Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE -> context.getFlavorString(R.string.material).capitalize()
        Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE -> context.getFlavorString(R.string.banner_accessory_chooser).capitalize()
        Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE -> context.getFlavorString(R.string.module).capitalize()
        Strings.CREDENTIALS_AUTOLOG -> context.getFlavorString(R.string.default_login)
        Strings.CURRENCY_DEFAULT -> context.getFlavorString(R.string.inn_money_symbol)
        Strings.ERROR_CAPTURE_CREATION -> context.getFlavorString(R.string.error_capture_creation)
        Strings.ERROR_GENERIC -> context.getFlavorString(R.string.error_generic)
        Strings.ERROR_MASK_CREATION -> context.getFlavorString(R.string.error_mask_creation)
        Strings.ERROR_NO_MARKER -> context.getFlavorString(R.string.error_no_marker)
        Strings.ERROR_NO_MODEL -> context.getFlavorString(R.string.error_on_model)
        Strings.ERROR_ON_ACCESSORY -> context.getFlavorString(R.string.error_on_accessory)
        Strings.ERROR_ON_ACCESSORY_NO_ROOM -> context.getFlavorString(R.string.error_on_accessory_no_space)
        Strings.ERROR_ON_ELEMENT -> context.getFlavorString(R.string.error_on_element)
        Strings.ERROR_ON_ELEMENT_DOWNLOAD -> context.getFlavorString(R.string.error_on_element_download)
        Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE -> context.getFlavorString(R.string.error_not_enough_space)
        Strings.ERROR_ON_MODEL -> context.getFlavorString(R.string.error_on_model)
        Strings.ERROR_ON_MODEL_DOWNLOAD -> context.getFlavorString(R.string.error_on_model_download)
        Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE -> context.getFlavorString(R.string.error_not_enough_space)
        Strings.ERROR_ON_MODEL_NO_ROOM -> context.getFlavorString(R.string.error_on_model_no_space)
        Strings.ERROR_ON_MODEL_REMOVE -> context.getFlavorString(R.string.error_on_model_remove)
        Strings.ERROR_PROJECT_INVALID -> context.getFlavorString(R.string.error_project_invalid)
        Strings.ERROR_PROJECT_DELETED -> context.getFlavorString(R.string.error_project_deleted)
        Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE -> context.getFlavorString(R.string.error_project_version_update_app)
        Strings.ERROR_PROJECT_VERSION_UNREADABLE -> context.getFlavorString(R.string.error_project_version_unreadable)
        Strings.ERROR_SCREENSHOT_CREATION -> context.getFlavorString(R.string.error_screenshot_creation)
        Strings.ERROR_WEB_LINK_MISSING -> context.getFlavorString(R.string.error_web_link_missing)
        Strings.ERROR_WHITE_PAGE_DETECTION -> context.getFlavorString(R.string.error_white_page_detection)
        Strings.ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS -> context.getFlavorString(R.string.error_white_page_ambiguous)
        Strings.EXTERNAL_ANALYTICS_ORIGIN -> context.getFlavorString(R.string.external_analytics_origin)
        Strings.FURNITURE_MAX_LOAD_TITLE_KG -> context.getFlavorString(R.string.kilo_max)
        Strings.FURNITURE_MAX_LOAD_TITLE_LB -> context.getFlavorString(R.string.lbs_max)
        Strings.FURNITURE_WEIGHT_UNIT_KG -> context.getFlavorString(R.string.kg)
        Strings.FURNITURE_WEIGHT_UNIT_LB -> context.getFlavorString(R.string.lbs)
        Strings.LANGUAGE_CODE -> context.getFlavorString(R.string.language_code)
        Strings.NO_POI_TTLE -> context.getFlavorString(R.string.sentence_no_information)
        Strings.NO_POI_DESCRIPTION -> context.getFlavorString(R.string.sentence_no_information)
        Strings.PART_CHOOSER_DEFAULT_CATEGORY -> context.getFlavorString(R.string.others)
        Strings.PART_CHOOSER_ACCESSORY_TITLE -> context.getFlavorString(R.string.accessories)
        Strings.PART_CHOOSER_THEME_TITLE -> context.getFlavorString(R.string.shades)
        Strings.PROJECT_DEFAULT_NAME -> context.getFlavorString(R.string.my_project)
        Strings.RECAP_ACCESSORY_HEADER -> context.getFlavorString(R.string.accessories)
        Strings.RECAP_BASE_PRICE -> context.getFlavorString(R.string.price)
        Strings.RECAP_REFERENCE -> context.getFlavorString(R.string.reference)
        Strings.RECAP_ON -> context.getFlavorString(R.string.on)
        Strings.RECAP_SHORT_REFERENCE -> context.getFlavorString(R.string.reference_short)
        Strings.RECAP_OPAQUE -> context.getFlavorString(R.string.doubled)
        Strings.RECAP_ROTATED -> context.getFlavorString(R.string.rotated)
        Strings.RECAP_SHADE_HEADER -> context.getFlavorString(R.string.shades)
        Strings.RECAP_ASSEMBLY_THEME_HEADER -> context.getFlavorString(R.string.accessories)
        Strings.RECAP_THEME_HEADER -> context.getFlavorString(R.string.shades)
        Strings.ROOM_SURFACE_INFORMATION -> context.getFlavorString(R.string.room_surface_information)
        Strings.SCREENSHOT_OVERLAY -> context.getFlavorString(R.string.sentence_screenshot_overlay)
        Strings.SCREENSHOT_PROJECT_CUSTOMER -> context.getFlavorString(R.string.customer)
        Strings.SCREENSHOT_PROJECT_LOGIN -> context.getFlavorString(R.string.seller)
        // These two keys return a file-system path rather than display text. The named asset is
        // copied out of the APK on each request.
        Strings.RALRALIX_EMPTY_G3DJ -> getAssetPath("emptyModel/empty.g3dj")
        Strings.RALRALIX_EMPTY_I3DB -> getAssetPath("emptyModel/empty.i3db")
        Strings.SEARCH_ITEM_ALL -> context.getFlavorString(R.string.all)
        Strings.SEARCH_STRING_LABEL -> context.getFlavorString(R.string.sentence_search_input)
        Strings.SENTENCE_ECOTAX -> context.getFlavorString(R.string.sentence_ecotax)
        else -> super.text(stringType)
    }

    /**
     * Copies emptyModel/shadow.jpg on every call and discards that result, so the shadow file is
     * on disk before the requested asset's path is returned. If copyAssetToFile gives null for the
     * requested asset, an empty string is returned, so callers get no exception.
     */
    fun getAssetPath(assetName: String): String =
        context.run {
            copyAssetToFile("emptyModel/shadow.jpg")
            copyAssetToFile(assetName)?.absolutePath ?: ""
        }

    /**
     * Converts the mail_header resource so that either form of line break becomes an HTML break.
     */
    private fun manageNewlines(): String {
        val str =
            context.getFlavorString(R.string.mail_header)
        return when {
            // Checks first for the two-character sequence backslash + n, which appears when the
            // resource text keeps the escape literally. The regex \\n matches that pair, so
            // "Hello\nShop" with a literal backslash becomes "Hello<br/>Shop".
            str.contains("\\n") ->
                Pattern.compile("\\\\n").matcher(str).replaceAll("<br/>")

            // Reached only when no literal backslash-n is present. In that case real newline
            // characters are replaced instead. A header that contains both forms keeps its real
            // newlines, because only the first matching branch runs.
            str.contains("\n") ->
                Pattern.compile("\n").matcher(str).replaceAll("<br/>")

            else -> str
        }
    }
}
