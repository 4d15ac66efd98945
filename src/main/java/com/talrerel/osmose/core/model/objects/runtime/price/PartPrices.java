/*
 * Computes the prices and ecotax of single parts for one configuration and formats them through
 * PriceUtils with that configuration's catalog. The public price methods end up in priceInternal.
 * It adds the ecotax in TO_INCLUDE mode, applies the catalog coefficient, scales shade prices by
 * surface and lets the configurables adjust shade prices. List and preparation prices first try
 * the price of the option matching the part in its own configuration. The prepare flag lets
 * preparation prices skip the configuration's display and ignore checks, but not the global
 * price-details switch or the part's list flag.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PartPrices implements Serializable {

    /**
     * Supplies the configuration, catalog and configurables for every computation; the instance
     * passed in is kept, not copied.
     */
    private final ConfigurationPrices configPrice;

    public PartPrices(ConfigurationPrices prices) {
        configPrice = prices;
    }

    /**
     * With prepare, the part configuration's displayPrice check is skipped and the fallback price
     * is not scaled by surface; the hidden-details switch and hidePricesInLists give zero either
     * way.
     */
    private BigDecimal priceForListInternal(BasePart<?> part, boolean prepare) {
        if (
            ModelConfiguration.arePriceDetailsHidden
            || part.hidePricesInLists
        ) {
            return BigDecimal.ZERO;
        }

        BigDecimal priceVal = null;
        Configuration config = part.configuration();
        if (
            config != null
            && (prepare || config.displayPrice(true))
        ) {
            // An option price takes precedence over the part's raw price; with ecotax to include,
            // the option's own ecotax is added, or the part's ecotax when the option has none.
            Option option = OptionManager.optionMatching(config, part);
            if (option != null) {
                priceVal = option.price(null);
                if (
                    priceVal != null
                    && Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)
                ) {
                    BigDecimal ecotax = option.ecotax(null);
                    if (ecotax == null) {
                        ecotax = ecotax(part);
                    }
                    priceVal = priceVal.add(ecotax);
                }
            }
        }
        // With no configuration, no matching option or an option without a price, the computed
        // part price is used, scaled by surface only for list prices.
        if (priceVal == null) {
            priceVal = priceInternal(part, prepare, !prepare, true);
        }
        return priceVal;
    }

    /**
     * Example: raw price 10, coefficient 1.2, included ecotax 0.5 and a shade surface of 3 units
     * give (10 × 1.2 + 0.5) × 3 = 37.5 before the configurables' adjustment, so the ecotax escapes
     * the coefficient but not the surface scaling.
     */
    private BigDecimal priceInternal(
        BasePart<?> part,
        boolean prepare,
        boolean dimension,
        boolean withCoeff
    ) {
        if (
            !prepare
            && (
                !configPrice.configuration.displayPrice(true)
                || configPrice.configuration.ignorePartPrices(part.partType())
            )
        ) {
            return BigDecimal.ZERO;
        }

        BigDecimal rawPriceVal = part.rawPrice(true);
        BigDecimal priceVal = BigDecimal.ZERO;
        if (Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
            priceVal = ecotax(part);
        }
        // Without a raw price the result is the ecotax alone, or zero, with no surface scaling.
        if (rawPriceVal != null) {
            if (withCoeff) {
                rawPriceVal = rawPriceVal.multiply(
                    Model.instance().correctedPriceCoefficient(
                        configPrice.catalog()
                    )
                );
            }
            priceVal = rawPriceVal.add(priceVal);
            if (dimension && part.partType() == ModelType.shade) {
                BigDecimal shadeArea = ((Shade)part).numberOfUnitsForSurface();
                if (shadeArea != null) {
                    priceVal = priceVal.multiply(shadeArea);
                }
            }
        }
        // Runs after scaling and whatever the flags, so even a zero or ecotax-only price goes
        // through the shade adjustment.
        if (part.partType() == ModelType.shade) {
            priceVal = configPrice.configurables().adjustPriceOf(
                (Shade) part,
                priceVal
            );
        }
        return priceVal;
    }

    /**
     * Unlike priceInternal, nothing bypasses these checks, so preparation prices also get zero
     * ecotax when prices are not displayed.
     */
    public BigDecimal ecotax(BasePart<?> part) {
        if (
            configPrice.configuration.ignorePartPrices(part.partType())
        ) {
            return BigDecimal.ZERO;
        }

        BigDecimal rawPriceVal = part.rawEcotax();
        if (
            rawPriceVal == null
            || !configPrice.configuration.displayPrice(true)
        ) {
            return BigDecimal.ZERO;
        }
        return rawPriceVal;
    }

    public String ecotaxAsString(BasePart<?> part) {
        return PriceUtils.ecotaxAsString(
            configPrice.catalog(),
            ecotax(part)
        );
    }

    /**
     * The priceDetails argument is overwritten: details are shown only when the part type is
     * not ignored and the price is displayed. Returns null when the shade has no unit details.
     */
    public String numberOfUnitsDetails(Shade shade, boolean priceDetails) {
        if (priceDetails) {
            priceDetails = !configPrice.configuration.ignorePartPrices(shade.partType())
                && configPrice.configuration.displayPrice(true);
        }

        if (shade.hasUnitDetails(true)) {
            BigDecimal numberOfUnits = shade.numberOfUnitsForSurface();
            StringBuilder builder = new StringBuilder(numberOfUnits.toPlainString());
            builder.append(" ");
            builder.append(shade.unit());
            // The price is computed without surface scaling, so the text reads as count times unit
            // price, for example "3 <unit> : 3 x <formatted unit price>".
            if (priceDetails) {
                String partPriceStr = PriceUtils.priceAsString(
                    configPrice.catalog(),
                    priceInternal(
                        shade,
                        false,
                        false,
                        true
                    )
                );

                // Append nothing when no formatted price is available
                if (partPriceStr != null) {
                    builder.append(" : ");
                    builder.append(numberOfUnits.toPlainString());
                    builder.append(" x ");
                    builder.append(partPriceStr);
                }
            }
            return builder.toString();
        }
        return null;
    }

    public BigDecimal price(BasePart<?> part) {
        return priceInternal(part, false, true, true);
    }

    public String priceAsString(BasePart<?> part) {
        return PriceUtils.priceAsString(configPrice.catalog(), price(part));
    }

    public String priceAsStringForList(BasePart<?> part) {
        return PriceUtils.priceAsString(
            configPrice.catalog(),
            priceForList(part)
        );
    }

    public final BigDecimal priceForList(BasePart<?> part) {
        return priceForListInternal(part, false);
    }

    public final BigDecimal priceForPreparation(BasePart<?> part) {
        return priceForListInternal(part, true);
    }

    /**
     * Same as price but without the catalog coefficient; ecotax and surface scaling still apply.
     */
    public BigDecimal priceNoCoeff(BasePart<?> part) {
        return priceInternal(part, false, true, false);
    }

}
