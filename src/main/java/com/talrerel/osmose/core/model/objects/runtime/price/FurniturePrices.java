package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Compute prices and ecotaxes of the furniture of a {@link Configuration}.
 *
 */
public final class FurniturePrices implements Serializable {
    private final ConfigurationPrices configPrice;

    /**
     * Instantiate a new FurniturePrices
     *
     * @param configPrice The associated {@link ConfigurationPrices}
     */
    public FurniturePrices(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    /**
     * Calculate the ecotax of this furniture in the current context
     *
     * @return The ecotax of the furniture in this configuration
     */
    public BigDecimal ecotax() {
        return ecotax(this.configPrice.configuration.furniture());
    }

    /**
     * Calculate the ecotax of this furniture in the current context and return it
     * as a human-readable String
     *
     * @return The ecotax of this furniture as a human-readable String
     */
    public String ecotaxAsString() {
        return ecotaxAsString(this.configPrice.configuration.furniture());
    }

    /**
     * Get the price for this furniture
     *
     * @return The price of this furniture
     */
    final public BigDecimal price() {
        return price(this.configPrice.configuration.furniture());
    }

    /**
     * Get the price for this furniture and return it as a human-readable String
     *
     * @return The price of this furniture as a human-readable String
     */
    public String priceAsString() {
        return priceAsString(this.configPrice.configuration.furniture());
    }

    /**
     * Calculate this furniture's ecotax in the context of the given configuration
     *
     * @param furniture A furniture
     * @return The ecotax for the given furniture
     */
    public static BigDecimal ecotax(final Furniture furniture) {
        // A null furniture, a hidden price or a missing raw ecotax each give an ecotax of 0.
        if (furniture == null || !furniture.displayPrice()) {
            return new BigDecimal(0);
        }

        final BigDecimal ecotax = furniture.rawEcotax(true);

        return ecotax == null ? new BigDecimal(0) : ecotax;
    }

    /**
     * Calculate this furniture's ecotax in the context of the given configuration
     * and return it as a human-readable String
     *
     * @param furniture A furniture
     * @return The ecotax for the given furniture as a human-readable String
     */
    public static String ecotaxAsString(final Furniture furniture) {
        if (furniture == null) {
            return null;
        }

        return PriceUtils.ecotaxAsString(furniture.catalog(), ecotax(furniture));
    }

    /**
     * Calculate the price for this furniture in a given configuration
     *
     * @param furniture A furniture
     * @return The price of this furniture
     */
    public static BigDecimal price(final Furniture furniture) {
        if (furniture == null || !furniture.displayPrice()) {
            return new BigDecimal(0);
        }

        // The return value of this call is not used.
        furniture.configuration();

        final BigDecimal price = furniture.rawPrice(true);
        BigDecimal ecotax = new BigDecimal(0);
        // Ecotax is added into the price only in TO_INCLUDE mode. The coefficient applies to the
        // raw price, not to the ecotax. For example, a raw price of 100, a coefficient of 1.2 and
        // an ecotax of 5 give 125.
        if (Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
            ecotax = ecotax(furniture);
        }

        if (price == null) {
            // With no raw price, the price is just the included ecotax, or 0 when ecotax is not
            // included.
            return ecotax;
        } else {
            return price.multiply(Model.instance().correctedPriceCoefficient(furniture.catalog())).add(ecotax);
        }
    }

    /**
     * Calculate the price for this furniture in a given configuration and return
     * it as a human-readable String
     *
     * @param furniture A furniture
     * @return The price of this furniture as a human-readable String
     */
    public static String priceAsString(final Furniture furniture) {
        // Like ecotaxAsString, a null furniture gives no price string.
        if (furniture == null) {
            return null;
        }

        return PriceUtils.priceAsString(furniture.catalog(), price(furniture));
    }
}
