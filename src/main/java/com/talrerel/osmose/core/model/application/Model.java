/*
 * Holds the single model instance built by initialize and serves static accessors that fail until
 * it exists. Settings come from the platform's ModelApp, files go through FileApp, and API work
 * goes through the controller. Two pieces of state sit on top: a references-mode override that
 * setReferenceMode and resetReferenceMode bracket, and a per-catalog cache of price display flags
 * that invalidatePriceDisplay empties. The configuration-creator handler is a separate static that
 * needs no initialization.
 */
package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.reader.ConfigurationCreatorExternalHandler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the model: holds the platform's texts and settings (ModelApp), its files (FileApp)
 * and the application controller. Initialized once at start by the app initializer.
 */
public final class Model {

    private static Model instance;

    /**
     * Static and outside the instance, so it can be set before initialize and is kept across a
     * later initialize.
     */
    private static ConfigurationCreatorExternalHandler configurationCreatorExternalHandler;

    private final ModelApp app;
    private final FileApp files;
    private final ControllerInterface controller;

    /**
     * Price display flag per catalog id, read once from the settings until invalidated.
     */
    private final Map<Long, Boolean> priceDisplays = new HashMap<>();

    /**
     * Set while a script forces its own references mode.
     */
    private ReferencesMode referencesModeOverride;

    private Model(ModelApp app, FileApp files, ControllerInterface controller) {
        this.app = app;
        this.files = files;
        this.controller = controller;
    }

    public static void initialize(ModelApp app, FileApp files, ControllerInterface controller) {
        // A second call replaces the instance, dropping the price cache and any references-mode
        // override.
        instance = new Model(app, files, controller);
    }

    public static Model instance() {
        // Every static accessor goes through here, so any use before initialize throws
        // IllegalStateException.
        if (instance == null) {
            throw new IllegalStateException("Model is not initialized");
        }
        return instance;
    }

    public static FileApp files() {
        return instance().files;
    }

    public static ControllerInterface controller() {
        return instance().controller;
    }

    public static EcotaxMode ecotaxMode() {
        return instance().app.ecotaxMode();
    }

    public static ReferencesMode referencesMode() {
        final Model model = instance();
        // The override wins while it is set. Once it is reset, the user's setting from ModelApp
        // applies again.
        return model.referencesModeOverride != null ? model.referencesModeOverride : model.app.referencesMode();
    }

    public static void setReferenceMode(ReferencesMode referencesMode) {
        // Stays in force until resetReferenceMode, so callers that set it must reset it.
        instance().referencesModeOverride = referencesMode;
    }

    public static void resetReferenceMode() {
        instance().referencesModeOverride = null;
    }

    /**
     * @return the price display setting of the catalog, read from the settings
     */
    public static boolean rawPriceDisplay(Catalog catalog) {
        // Reads ModelApp on every call, bypassing the cache that correctedPriceDisplay keeps.
        return instance().app.correctedPriceDisplay(catalog);
    }

    /**
     * @return whether the furniture's price is shown: the server allows it and the user's setting
     * for its catalog does
     */
    public static boolean correctedPriceDisplay(Furniture furniture) {
        // Furniture the server marks as hidden is never shown, whatever its catalog's setting.
        if (!furniture.displayPriceOriginalValue()) {
            return false;
        }
        final Catalog catalog = furniture.catalog();
        // With no catalog there is no user setting to check, so the server flag alone decides.
        if (catalog == null) {
            return true;
        }
        final Model model = instance();
        // Lookups, fills and clears all lock the map itself, so they never overlap on the plain
        // HashMap.
        synchronized (model.priceDisplays) {
            Boolean display = model.priceDisplays.get(catalog.getId());
            if (display == null) {
                // The first furniture of catalog 12 reads the setting and stores it. Later
                // furniture of catalog 12 gets the stored flag until invalidatePriceDisplay runs.
                display = model.app.correctedPriceDisplay(catalog);
                model.priceDisplays.put(catalog.getId(), display);
            }
            return display;
        }
    }

    /**
     * Must be called when a price display setting changes.
     */
    public static void invalidatePriceDisplay() {
        final Model model = instance();
        synchronized (model.priceDisplays) {
            // Later lookups read the settings again for every catalog.
            model.priceDisplays.clear();
        }
    }

    public static ConfigurationCreatorExternalHandler configurationCreatorExternalHandler() {
        return configurationCreatorExternalHandler;
    }

    public static void setConfigurationCreatorExternalHandler(ConfigurationCreatorExternalHandler handler) {
        configurationCreatorExternalHandler = handler;
    }

    /**
     * These instance methods are reached through instance() and only forward to ModelApp.
     */
    public String text(Strings stringType) {
        return app.text(stringType);
    }

    public String formatText(FormatType formatType, String toFormat) {
        return app.formatText(formatType, toFormat);
    }

    public BigDecimal correctedPriceCoefficient(Catalog catalog) {
        return app.correctedPriceCoefficient(catalog);
    }

    public String correctedCurrency(Catalog catalog) {
        return app.correctedCurrency(catalog);
    }

    public ProjectSorting projectSorting() {
        return app.projectSorting();
    }
}
