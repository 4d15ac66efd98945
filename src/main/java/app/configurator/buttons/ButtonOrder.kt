package app.configurator.buttons

import android.content.Context

/**
 * Button order, available for a configurator menu.
 *
 * The loaded value is cached.
 */
enum class ButtonOrder {
    GENERIC,
    MONSIEUR_MEUBLE;

    companion object {
        /**
         * Null until ButtonOrderLoader has run once; ButtonOrderLoader writes it on every call.
         */
        var cached: ButtonOrder? = null

        /** The cached order, loaded from the resources on first use. */
        fun buttonOrder(context: Context): ButtonOrder = cached ?: ButtonOrderLoader(context).invoke()
    }
}
