/*
 * The core model's view of the application controller. It takes the API calls the model wants
 * made, looks up accessory and shade configurations, and reports feature switches, the main
 * catalog and the quote endpoint. It is also told when the user id or language changes.
 */
package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;
import com.talrerel.osmose.core.model.objects.server.Catalog;

/**
 * Application controller as the model sees it: feature switches, configuration lookups and the
 * API calls the model asks for.
 */
public interface ControllerInterface {
    /**
     * Receives the call to perform with the endpoint it targets and an urgency flag.
     */
    void onApiCall(APIEndpoint apiEndpoint, ApiCall call, boolean isUrgent);

    /**
     * themeToUse is boxed and may be null, unlike dressing.
     */
    AccessoryConfig accessoryConfigFor(long dressing, Long themeToUse);

    ShadeConfig shadeConfigFor(long dressing);

    boolean isCachedJsonEnabled();

    boolean isCatalogAccessChooserEnabled();

    boolean isStoreModeEnabled();

    boolean isPreviewModeEnabled();

    boolean isUsing3DToolbar(Configuration configuration);

    Catalog mainCatalog();

    /**
     * APIEndpoint.url appends this to the API base address for the quote connector.
     */
    String quoteEndpoint();

    void onUserIdChanged(String newId);

    void onLanguageChanged();
}
