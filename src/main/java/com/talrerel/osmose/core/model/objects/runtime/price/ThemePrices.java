/*
 * Computes theme list and preparation prices for one configuration: the theme's display price
 * times the catalog coefficient, plus the raw ecotax in TO_INCLUDE mode for list prices only.
 * Preparation prices skip the hidden-details switch and the displayPrice check; for list prices
 * either check gives zero.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ThemePrices implements Serializable {

    private final ConfigurationPrices configPrice;

    public ThemePrices(ConfigurationPrices prices) {
        configPrice = prices;
    }

    /**
     * Example: display price 100, coefficient 0.9 and ecotax 2 in TO_INCLUDE mode give 92 for the
     * list and 90 for preparation; a missing display price gives 2 and 0. The ecotax is never
     * multiplied by the coefficient.
     */
    private BigDecimal priceForListInternal(BaseTheme<?> theme, boolean prepare, boolean ecotax) {
        BigDecimal priceVal = BigDecimal.ZERO;
        if (
            prepare
            || (
                !ModelConfiguration.arePriceDetailsHidden
                && configPrice.configuration.displayPrice(true)
            )
        ) {
            BigDecimal displayPriceVal = theme.displayPrice();
            BigDecimal ecotaxVal = ecotax(theme);
            if (displayPriceVal != null) {
                priceVal = displayPriceVal.multiply(
                    Model.instance().correctedPriceCoefficient(
                        configPrice.catalog()
                    )
                );
            }

            if (
                ecotax
                && ecotaxVal.compareTo(BigDecimal.ZERO) != 0
                && Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)
            ) {
                priceVal = priceVal.add(ecotaxVal);
            }
        }
        return priceVal;
    }

    /**
     * A missing ecotax reads as zero, so the comparison in priceForListInternal never sees null.
     */
    public BigDecimal ecotax(BaseTheme<?> theme) {
        BigDecimal rawEcotaxVal = theme.rawEcotax();
        return rawEcotaxVal == null ? BigDecimal.ZERO : rawEcotaxVal;
    }

    /**
     * Same value as priceForList, ecotax included.
     */
    public BigDecimal price(BaseTheme<?> theme) {
        return priceForList(theme);
    }

    public String priceAsStringForList(BaseTheme<?> part) {
        return PriceUtils.priceAsString(
            configPrice.catalog(),
            priceForList(part)
        );
    }

    public BigDecimal priceForList(BaseTheme<?> theme) {
        return priceForListInternal(theme, false, true);
    }


    public BigDecimal priceForPreparation(BaseTheme<?> theme) {
        return priceForListInternal(theme, true, false);
    }

}
