package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import app.common.Pair2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * Entry point for performing calculations related to prices in a configuration.
 *
 * This class acts as a single-access point for the other classes in this package.
 */
public class ConfigurationPrices implements Serializable {
    public final Configuration configuration;

    /**
     * Instantiate a new ConfigurationPrices
     *
     * @param configuration A configuration
     */
    public ConfigurationPrices(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * These fields are set up after the constructor body has assigned the configuration. Each
     * helper gets this ConfigurationPrices object and reaches the configuration through it.
     */
    private final ConfigurableManager configurableManager = new ConfigurableManager(this);

    private final FurniturePrices furniturePrices = new FurniturePrices(this);

    private final PartPrices partPrices = new PartPrices(this);

    private final ThemePrices themePrices = new ThemePrices(this);

    /**
     * Calculate prices and ecotaxes for a collection of projects and return them as a human-readable String tuple
     *
     * @param allProjects A collection of projects
     * @return a Pair2 of (price, ecotax) Strings
     */
    public static Pair2<String, String> totalPriceAndEcotaxAsString(
            final Collection<Configuration> allProjects) {
        // An empty collection leaves catalog null, and both strings come back null.
        BigDecimal totalPrice = new BigDecimal(0);
        BigDecimal totalEcotax = new BigDecimal(0);
        Catalog catalog = null;

        for (final Configuration project : allProjects) {
            totalPrice = totalPrice.add(project.prices().total());
            totalEcotax = totalEcotax.add(project.ecotax());
            // The last project's catalog is used to format the combined totals of every project.
            catalog = project.requireCatalog();
        }

        String priceAsString = null;
        String ecotaxAsString = null;
        if (catalog != null) {
            priceAsString = PriceUtils.priceAsString(catalog, totalPrice);
            ecotaxAsString = PriceUtils.ecotaxAsString(catalog, totalEcotax);
        }

        return new Pair2<>(priceAsString, ecotaxAsString);
    }

    /**
     * Shorthand method to get the current catalog
     *
     * @return The catalog associated to the embedded configuration
     */
    final public Catalog catalog() {
        return this.configuration.catalog();
    }

    /**
     * Get the ConfigurableManager for this configuration
     *
     * @return The {@link ConfigurableManager} for this {@link ConfigurationPrices}
     */
    final public ConfigurableManager configurables() {
        return this.configurableManager;
    }

    /**
     * Get the FurniturePrices for this configuration
     *
     * @return The {@link FurniturePrices} for this {@link ConfigurationPrices}
     */
    final public FurniturePrices furniture() {
        return this.furniturePrices;
    }

    /**
     * Get the PartPrices for this configuration
     *
     * @return The {@link PartPrices} for this {@link ConfigurationPrices}
     */
    final public PartPrices parts() {
        return this.partPrices;
    }

    /**
     * Get the ThemePrices for this configuration
     *
     * @return The {@link ThemePrices} for this {@link ConfigurationPrices}
     */
    final public ThemePrices themes() {
        return this.themePrices;
    }

    /**
     * Compute the total price of this configuration
     *
     * @return The total price of this configuration
     */
    final public BigDecimal total() {
        final BigDecimal defaultTotal = new BigDecimal(0);

        // A loaded predefined project returns its stored total and skips the displayPrice check.
        if (this.configuration.hasLoadedPredefinedProject()) {
            return this.configuration.predefinedProject().loadedProject.getTotalPrice();
        }

        // If prices are hidden the total is 0, yet totalEcotax still computes an ecotax.
        if (!this.configuration.displayPrice(true)) {
            return defaultTotal;
        }

        BigDecimal totalPrice = defaultTotal;
        if (this.configuration.furniture() != null) {
            totalPrice = totalPrice.add(this.configuration.furniture().price());
        }
        // A theme with a price replaces the sum of the individual shade prices. The two are never
        // added together.
        if (this.configuration.themeInstance().hasThemeWithPrice()) {
            totalPrice = totalPrice.add(this.configuration.themeInstance().theme().price());
        } else {
            for (final Shade shade : this.configuration.shades().values()) {
                totalPrice = totalPrice.add(shade.price());
            }
        }

        // In the same way, an assembly theme with a price replaces the sum of the accessory
        // prices.
        if (this.configuration.assemblyThemeInstance().hasThemeWithPrice()) {
            totalPrice = totalPrice.add(this.configuration.assemblyThemeInstance().theme().price());
        } else {
            for (final Accessory accessory : this.configuration.accessories().values()) {
                totalPrice = totalPrice.add(accessory.price());
            }
        }
        return totalPrice;
    }

    /**
     * Compute the total price of this configuration and return it as a
     * human-readable String
     *
     * @return The total price as a human-readable String
     */
    final public String totalAsString() {
        return PriceUtils.priceAsString(catalog(), total());
    }

    /**
     * Compute the total ecotax of this configuration
     *
     * @return The total ecotax of this configuration
     */
    final public BigDecimal totalEcotax() {
        if (this.configuration.hasLoadedPredefinedProject()) {
            return this.configuration.predefinedProject().loadedProject.getTotalEcotax();
        }
        BigDecimal totalEcotax = new BigDecimal(0);

        if (this.configuration.furniture() != null) {
            // FurniturePrices.ecotax returns 0 for hidden-price furniture, so only visible
            // furniture adds ecotax.
            totalEcotax = totalEcotax.add(this.furniturePrices.ecotax());
        }

        if (this.configuration.assemblyThemeInstance().hasThemeWithPrice()) {
            totalEcotax = totalEcotax.add(
                    this.themePrices.ecotax(this.configuration.assemblyThemeInstance().theme()));
        } else {
            for (final Accessory accessory : this.configuration.accessories().values()) {
                totalEcotax = totalEcotax.add(accessory.ecotax());
            }
        }

        if (this.configuration.themeInstance().hasThemeWithPrice()) {
            totalEcotax = totalEcotax.add(
                    this.themePrices.ecotax(this.configuration.themeInstance().theme()));
        } else {
            for (final Shade shade : this.configuration.shades().values()) {
                totalEcotax = totalEcotax.add(shade.ecotax());
            }
        }

        return totalEcotax;
    }

    /**
     * Compute the total ecotax of this configuration and return it as a
     * human-readable String
     *
     * @return The total ecotax as a human-readable String
     */
    final public String totalEcotaxAsString() {
        return PriceUtils.ecotaxAsString(catalog(), totalEcotax());
    }
}
