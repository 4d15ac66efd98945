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

/**
 * Supplies the model layer with text and asset paths taken from this flavor's resources.
 */
class ResourceStrings(context: Context) : AndroidModelApp(context) {

    private val context3 = context

    override fun referencesMode(): ReferencesMode {
        val outValue = TypedValue()
        // The true flag resolves references, so resourceId holds the id that the value finally
        // points to.
        context3.resources.getValue(R.id.inn_references_mode_value, outValue, true)

        // Any id other than the two known ones, including an unset value, falls back to DEFAULT.
        return when (outValue.resourceId) {
            R.id.inn_references_mode_default -> ReferencesMode.DEFAULT
            R.id.inn_references_mode_stressless -> ReferencesMode.STRESSLESS
            else -> ReferencesMode.DEFAULT
        }
    }

    /**
     * Most keys map one-to-one to flavor strings. Several keys share a resource, such as the
     * depth, height, accessories, shades and no-information texts. Keys not listed are answered by
     * the parent class.
     */
    override fun text(stringType: Strings): String = when (stringType) {
        // This key returns the Branch key from the application instead of a string resource.
        Strings.BRANCH -> TalrerelApplication.branchKey()
        Strings.ERROR_BAD_VERSION -> context3.getFlavorString(R.string.error_bad_version)
        Strings.CATALOG_ARTICLE -> context3.getFlavorString(R.string.article)
        // The mail header gets its line breaks converted to HTML before it is returned.
        Strings.RM_EMAIL_ERROR_TEXT -> manageNewlines()
        Strings.RM_EMAIL_ERROR_TEXT_END -> context3.getFlavorString(R.string.mail_end)
        Strings.RM_EMAIL_ERROR_TEXT_GENERIC -> context3.getFlavorString(R.string.mail_generic_text)
        Strings.RM_EMAIL_ERROR_TEXT_INTRO -> context3.getFlavorString(R.string.mail_intro)
        Strings.RM_EMAIL_ERROR_TEXT_INTRO_BIS -> context3.getFlavorString(R.string.mail_intro_bis)
        Strings.CATALOG_DIMENSIONS -> context3.getFlavorString(R.string.dimensions)
        Strings.CATALOG_DIMENSIONS_DEPTH -> context3.getFlavorString(R.string.depth)
        Strings.CATALOG_DIMENSIONS_DOORS_COUNT -> context3.getFlavorString(R.string.doors_count)
        Strings.CATALOG_DIMENSIONS_HEIGHT -> context3.getFlavorString(R.string.height)
        Strings.CATALOG_DIMENSIONS_MM -> context3.getFlavorString(R.string.mm)
        Strings.CATALOG_DIMENSIONS_WIDTH -> context3.getFlavorString(R.string.width)
        Strings.CATALOG_INDICATIVE_PRICE -> context3.getFlavorString(R.string.indicated_price)
        Strings.CATALOG_TOTAL_PRICE -> context3.getFlavorString(R.string.total_price)
        Strings.CATALOG_TOTAL_PRICE_SENTENCE -> context3.getFlavorString(R.string.sentence_mail_price_detail)
        Strings.CATALOG_QUANTITY -> context3.getFlavorString(R.string.quantity)
        Strings.RM_EMAIL_ERROR_SUBJECT -> context3.getFlavorString(R.string.cart_mail_subject)
        Strings.RM3_LENGTH -> context3.getFlavorString(R.string.length)
        Strings.RM3_DEPTH -> context3.getFlavorString(R.string.depth)
        Strings.RM3_HEIGHT -> context3.getFlavorString(R.string.height)
        Strings.COLON -> context3.getFlavorString(R.string.colon)
        Strings.PRODUCTS_N -> context3.getFlavorString(R.string.products_n)
        Strings.CONFIGURATOR_FORMATTED_MODULES -> context3.getFlavorString(R.string.furniture_selections)
        Strings.CONFIGURATOR_BANNER_CHOOSER_CATEGORIES -> context3.getFlavorString(R.string.configurator_banner_chooser_categories)
        // These three titles are capitalized here, so their resources can stay lower case.
        Strings.CONFIGURATOR_TITLE_MATERIALS -> context3.getFlavorString(R.string.material).capitalize()
        Strings.CONFIGURATOR_TITLE_PRODUCTS -> context3.getFlavorString(R.string.banner_accessory_chooser).capitalize()
        Strings.CONFIGURATOR_TITLE_SOLUTIONS -> context3.getFlavorString(R.string.module).capitalize()
        Strings.DEFAULT_LOGIN -> context3.getFlavorString(R.string.default_login)
        Strings.MONEY_SYMBOL -> context3.getFlavorString(R.string.inn_money_symbol)
        Strings.ERROR_CAPTURE -> context3.getFlavorString(R.string.error_capture_creation)
        Strings.ERROR_GENERIC -> context3.getFlavorString(R.string.error_generic)
        Strings.ERROR_MASK -> context3.getFlavorString(R.string.error_mask_creation)
        Strings.ERROR_MISSING_MARKER -> context3.getFlavorString(R.string.error_no_marker)
        Strings.ERROR_MODEL_DEFAULT -> context3.getFlavorString(R.string.error_on_model)
        Strings.ERROR_LINKITEM_DEFAULT -> context3.getFlavorString(R.string.error_on_accessory)
        Strings.ERROR_LINKITEM_NO_SPACE -> context3.getFlavorString(R.string.error_on_accessory_no_space)
        Strings.ERROR_MODULE_DEFAULT -> context3.getFlavorString(R.string.error_on_element)
        Strings.ERROR_MODULE_DOWNLOAD -> context3.getFlavorString(R.string.error_on_element_download)
        Strings.ERROR_MODEL_DOWNLOAD_NO_SPACE -> context3.getFlavorString(R.string.error_not_enough_space)
        Strings.ERROR_MODEL_DOWNLOAD -> context3.getFlavorString(R.string.error_on_model)
        Strings.ERROR_MODEL_DOWNLOAD_UNKNOWN -> context3.getFlavorString(R.string.error_on_model_download)
        Strings.ERROR_MODEL_NO_SPACE -> context3.getFlavorString(R.string.error_not_enough_space)
        Strings.ERROR_MODEL_NO_SPACE_FOR_MODEL -> context3.getFlavorString(R.string.error_on_model_no_space)
        Strings.ERROR_MODEL_REMOVE -> context3.getFlavorString(R.string.error_on_model_remove)
        Strings.ERROR_PROJECT_INVALID -> context3.getFlavorString(R.string.error_project_invalid)
        Strings.ERROR_PROJECT_DELETED -> context3.getFlavorString(R.string.error_project_deleted)
        Strings.ERROR_PROJECT_VERSION -> context3.getFlavorString(R.string.error_project_version_update_app)
        Strings.ERROR_PROJECT_VERSION_UNREADABLE -> context3.getFlavorString(R.string.error_project_version_unreadable)
        Strings.ERROR_SCREENSHOT -> context3.getFlavorString(R.string.error_screenshot_creation)
        Strings.ERROR_NO_WEBLINK -> context3.getFlavorString(R.string.error_web_link_missing)
        Strings.ERROR_WHITE_PAGE -> context3.getFlavorString(R.string.error_white_page_detection)
        Strings.ERROR_WHITE_PAGE_AMBIGUOUS -> context3.getFlavorString(R.string.error_white_page_ambiguous)
        Strings.CATALOG_EXTERNAL -> context3.getFlavorString(R.string.external_analytics_origin)
        Strings.KILO_MAX -> context3.getFlavorString(R.string.kilo_max)
        Strings.POUND_MAX -> context3.getFlavorString(R.string.lbs_max)
        Strings.KILO -> context3.getFlavorString(R.string.kg)
        Strings.POUND -> context3.getFlavorString(R.string.lbs)
        Strings.LANGUAGE_CODE -> context3.getFlavorString(R.string.language_code)
        Strings.CATALOG_MISSING_CATEGORY -> context3.getFlavorString(R.string.sentence_no_information)
        Strings.CATALOG_MISSING_FAMILY -> context3.getFlavorString(R.string.sentence_no_information)
        Strings.CATALOG_OTHER_CATEGORY -> context3.getFlavorString(R.string.others)
        Strings.CONFIGURATOR_SHADOW_HEADER_ACCESSORIES -> context3.getFlavorString(R.string.accessories)
        Strings.CONFIGURATOR_SHADOW_HEADER_EXTERNAL -> context3.getFlavorString(R.string.shades)
        Strings.MIRROR_MODULE -> context3.getFlavorString(R.string.my_project)
        Strings.MIRROR_MODULE_ACTION_ACCESSORIES -> context3.getFlavorString(R.string.accessories)
        Strings.MIRROR_MODULE_INFOS_AMOUNT -> context3.getFlavorString(R.string.price)
        Strings.MIRROR_MODULE_INFOS_REFERENCE -> context3.getFlavorString(R.string.reference)
        Strings.MIRROR_MODULE_INFOS_ON -> context3.getFlavorString(R.string.on)
        Strings.MIRROR_MODULE_INFOS_REFERENCE_SHORT -> context3.getFlavorString(R.string.reference_short)
        Strings.MIRROR_MODULE_SCALE_2 -> context3.getFlavorString(R.string.doubled)
        Strings.MIRROR_MODULE_SCALE_1_2 -> context3.getFlavorString(R.string.rotated)
        Strings.MIRROR_MODULE_ELEMENT_SHADOW_TITLE -> context3.getFlavorString(R.string.shades)
        Strings.MIRROR_SHADOW_ACCESSORIES_HEADER -> context3.getFlavorString(R.string.accessories)
        Strings.MIRROR_SHADOW_EXTERNAL_HEADER -> context3.getFlavorString(R.string.shades)
        Strings.MIRROR_MODULE_ACTION_FLOOR -> context3.getFlavorString(R.string.room_surface_information)
        Strings.MIRROR_BROKEN_GESTURE -> context3.getFlavorString(R.string.sentence_screenshot_overlay)
        Strings.CONFIGURATOR_PROJECT_CUSTOMER -> context3.getFlavorString(R.string.customer)
        Strings.CONFIGURATOR_PROJECT_SELLER -> context3.getFlavorString(R.string.seller)
        // The two empty-model keys return file paths, not display text, and copy assets to disk as
        // a side effect.
        Strings.EMPTY_OBJ -> getAssetPath("emptyModel/empty.g3dj")
        Strings.EMPTY_GDX -> getAssetPath("emptyModel/empty.i3db")
        Strings.ALL -> context3.getFlavorString(R.string.all)
        Strings.CATALOG_SEARCH -> context3.getFlavorString(R.string.sentence_search_input)
        Strings.ECOTAX -> context3.getFlavorString(R.string.sentence_ecotax)
        else -> super.text(stringType)
    }

    /**
     * Copies the shared shadow texture and then the requested asset, and returns the absolute path
     * of the copy. The shadow is copied on every call, before the requested file, so it is already
     * on disk next to either empty model.
     */
    fun getAssetPath(s: String): String =
        context3.run {
            copyAssetToFile("emptyModel/shadow.jpg")
            // When the copy yields null, the caller gets an empty path instead of null.
            copyAssetToFile(s)?.absolutePath ?: ""
        }

    /**
     * Turns the line breaks in the mail header into br tags so the header keeps its layout in an
     * HTML mail body.
     */
    private fun manageNewlines(): String {
        val str =
            context3.getFlavorString(R.string.mail_header)
        return when {
            // The escaped form, a backslash followed by n as written in a resource, is checked
            // before real newline characters. A header that holds both takes only this branch.
            str.contains("\\n") ->
                Pattern.compile("\\n").matcher(str).replaceAll("<br/>")

            // This branch only runs when the text has no escaped sequence but does contain real
            // newline characters.
            str.contains("\n") ->
                Pattern.compile("\n").matcher(str).replaceAll("<br/>")

            else -> str
        }
    }
}
