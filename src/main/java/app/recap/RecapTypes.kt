package app.recap

import java.io.Serializable

/**
 * Groups the recap types. Classes that implement it can use the nested names without a prefix.
 */
interface RecapTypes {

    enum class ConfigurationMode {
        /**
         * The code shown here never reads these modes.
         */
        CONFIGURATION_FULL, CONFIGURATION_REFERENCE, SPI_PROJECT
    }

    /** Link data of a product: its url parameters, product name and color name. */
    class ProductLink(internal val urlParameters: String,
                      internal val productName: String,
                      internal val colorName: String) : Serializable
}
