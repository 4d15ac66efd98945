/*
 * The platform settings the model reads: localized texts and formatting, per-catalog currency,
 * price coefficient and price display, and the ecotax, sorting and references modes.
 */
package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;

/**
 * Platform side of the model: texts, formats and the user's price settings.
 */
public interface ModelApp {
    String text(Strings stringType);

    String formatText(FormatType formatType, String toFormat);

    String correctedCurrency(Catalog catalog);

    BigDecimal correctedPriceCoefficient(Catalog catalog);

    /**
     * Model caches this per catalog id, so a change through setPriceDisplay is seen only after
     * Model.invalidatePriceDisplay.
     */
    boolean correctedPriceDisplay(Catalog catalog);

    void setPriceDisplay(Catalog catalog, boolean display);

    EcotaxMode ecotaxMode();

    ProjectSorting projectSorting();

    /**
     * Model.referencesMode uses this only while no override is set.
     */
    ReferencesMode referencesMode();
}
