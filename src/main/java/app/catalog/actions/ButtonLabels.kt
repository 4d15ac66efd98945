/*
 * Picks a string resource for a project output type and a label key, then resolves it through
 * `getFlavorString` for the given context. The `when` expressions without an `else` must be
 * exhaustive, so adding a constant to `ProjectOutputType` will not compile until each of them maps
 * it.
 */
package app.catalog.actions

import android.content.Context
import androidx.annotation.StringRes
import app.configurator3.getFlavorString
import app.project.capture.ProjectOutputType
import app.project.capture.ProjectOutputType.*
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

internal object ButtonLabels {
    /**
     * Convenience wrapper that turns the resource chosen by `getLabelResource` into text.
     */
    internal fun getLabel(context: Context, version: ProjectOutputType, key: LabelKey): String {
        return context.getFlavorString(getLabelResource(version, key))
    }

    @StringRes
    internal fun getLabelResource(version: ProjectOutputType, key: LabelKey): Int {
        // `with(version)` makes `this` inside the `when` blocks the output type being mapped.
        with(version) {
            when (key) {
                LabelKey.BUTTON -> {
                    // With direct send enabled, each output type maps to its own button label.
                    // Otherwise only PRINT and WEBVIEW_JS_CART differ, and every other type
                    // shows the generic send label.
                    if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                        return when (this) {
                            QUOTE_FORM, WEBVIEW_URL_PARAMETERS_FORM, WEBVIEW_JS_FORM_WITH_PHOTO, QUOTE_FORM_WITH_PDF, SPI_FORM, WEBVIEW_JS_FORM -> R.string.quote
                            FURNITURE_LINK -> R.string.website
                            CART -> R.string.cart
                            MAIL, MAIL_WITH_PDF, CONNECTOR -> R.string.email
                            PRINT -> R.string.print
                            WEBVIEW_JS_CART -> R.string.buy
                        }
                    }
                    // For example, `MAIL` with direct send disabled falls into `else` and gets
                    // `gamepad_send`.
                    return when (this) {
                        PRINT -> R.string.print
                        WEBVIEW_JS_CART -> R.string.buy
                        else -> R.string.gamepad_send
                    }
                }
                // The send label ignores the direct-send setting; for example, `SPI_FORM` always
                // maps to `request_quote` and `QUOTE_FORM` to `generate_quote`.
                LabelKey.SEND -> return when (this) {
                    QUOTE_FORM -> R.string.generate_quote
                    MAIL, MAIL_WITH_PDF, WEBVIEW_URL_PARAMETERS_FORM, CONNECTOR -> R.string.send_by_mail
                    FURNITURE_LINK -> R.string.see_on_website
                    CART -> R.string.add_to_cart
                    PRINT -> R.string.print
                    WEBVIEW_JS_FORM_WITH_PHOTO, QUOTE_FORM_WITH_PDF, SPI_FORM, WEBVIEW_JS_FORM -> R.string.request_quote
                    WEBVIEW_JS_CART -> R.string.buy
                }
            }
        }
    }

    internal enum class LabelKey {
        BUTTON,
        SEND
    }
}
