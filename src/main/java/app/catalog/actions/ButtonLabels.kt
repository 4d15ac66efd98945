package app.catalog.actions

import android.content.Context
import androidx.annotation.StringRes
import app.configurator3.getFlavorString
import app.project.capture.ProjectOutputType
import app.project.capture.ProjectOutputType.*
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

internal object ButtonLabels {
    internal fun getLabel(context: Context, version: ProjectOutputType, key: LabelKey): String {
        return context.getFlavorString(getLabelResource(version, key))
    }

    @StringRes
    internal fun getLabelResource(version: ProjectOutputType, key: LabelKey): Int {
        with(version) {
            when (key) {
                LabelKey.BUTTON -> {
                    // With direct send enabled, each output type maps to its own button label.
                    // Otherwise only PRINTER and HIDDEN_PRICE_EMAIL differ, and every other type
                    // shows the generic send label.
                    if (ModelConfiguration.isDirectSendWithoutRecapEnabled) {
                        // Both when blocks are exhaustive over ProjectOutputType with no else
                        // branch. A new enum value will not compile until it is mapped here and in
                        // SEND.
                        return when (this) {
                            BUDGET, CATALOG_VIEW, IMAGE, EXPLODED_PDF, JSON_FILE, WILPING_AWAIT -> R.string.quote
                            WEBSITE -> R.string.website
                            CART -> R.string.cart
                            EMAIL, EMAIL_EXPLODED, SEND_TO_ERP -> R.string.email
                            PRINTER -> R.string.print
                            HIDDEN_PRICE_EMAIL -> R.string.buy
                        }
                    }
                    return when (this) {
                        PRINTER -> R.string.print
                        HIDDEN_PRICE_EMAIL -> R.string.buy
                        else -> R.string.gamepad_send
                    }
                }
                // SEND is the label of the confirm action, which is separate from the entry button
                // label chosen under BUTTON.
                LabelKey.SEND -> return when (this) {
                    BUDGET -> R.string.generate_quote
                    EMAIL, EMAIL_EXPLODED, CATALOG_VIEW, SEND_TO_ERP -> R.string.send_by_mail
                    WEBSITE -> R.string.see_on_website
                    CART -> R.string.add_to_cart
                    PRINTER -> R.string.print
                    IMAGE, EXPLODED_PDF, JSON_FILE, WILPING_AWAIT -> R.string.request_quote
                    HIDDEN_PRICE_EMAIL -> R.string.buy
                }
            }
        }
    }

    internal enum class LabelKey {
        BUTTON,
        SEND
    }
}
