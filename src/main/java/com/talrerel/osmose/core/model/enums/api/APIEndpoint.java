/*
 * Lists the server endpoints with their path name, HTTP mode and flags, and builds ApiCall objects
 * for them. url() joins the base address from Model with the apiName, except for the quote
 * connector, whose path comes from the controller. directCall, diffCall and toRemoveCall wrap that
 * url with the endpoint's own mode or a fixed one. The diff pair returns null for endpoints
 * without diff support. from() maps a name back to a constant, and Model must be initialized
 * before any url is built.
 */
package com.talrerel.osmose.core.model.enums.api;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints of the catalogue server. Each builds its URLs on the base address of the API, a setting
 * read through Strings.API_BASE_URL, followed by the endpoint's apiName:
 * <ul>
 * <li>direct call: {@code <base><apiName>} with the given arguments as query parameters (GET) or
 * form fields (POST);</li>
 * <li>diff call: {@code <base><apiName>/diff?application=<id>&date=<epoch seconds>};</li>
 * <li>removal call: {@code <base><apiName>/to_remove} (POST).</li>
 * </ul>
 * Table endpoints (one per downloaded cache table) are required in every download, can come from
 * the cached JSON files and support server diffs.
 */
public enum APIEndpoint {
    /**
     * Explicit flags: required in every download, but neither cached as JSON nor diffable.
     */
    USER_INFOS("user_infos", ApiCallMode.GET, true, false, false),
    /**
     * Neither required nor cached, and without diffs.
     */
    JSONS("jsons", ApiCallMode.GET, false, false, false),
    VERSION("version", ApiCallMode.GET, true, false, false),
    /**
     * Constants from here through DOCUMENTS use the one-argument constructor: GET, required,
     * cached-JSON compatible and diff compatible.
     */
    LANGS("langs"),
    CATALOG_LANG_LINKS("catalog_lang_links"),
    CATALOGS("catalogs"),
    CATALOG_CONFIGURATIONS("catalog_configurations"),
    COMPANIES("companies"),
    CATEGORIES("categories"),
    CATEGORY_CAPTURE_LINKS("category_capture_links"),
    COLLECTIONS("collections"),
    STRUCTURES("structures"),
    FURNITURES("furnitures"),
    FURNITURE_VARIANTS("furniture_variants"),
    FURNITURE_VARIANTS_LINK("furniture_variants_link"),
    /**
     * apiName differs from the constant name, so from() accepts both fur_vid_link and
     * FURNITURE_VIDEO_LINKS.
     */
    FURNITURE_VIDEO_LINKS("fur_vid_link"),
    ACCESSORIES("accessories"),
    ACCESSORY_LOCATIONS("accessory_location"),
    ACCESSORY_ZONES("accessory_zone"),
    ASSEMBLY_CONFIGURATIONS("assembly_configuration"),
    ASSEMBLY_LINKS("assembly_link"),
    ASSEMBLY_LOCATIONS("assembly_locations"),
    ASSEMBLY_LOCATION_LINKS("assembly_location_link"),
    ASSEMBLY_THEMES("assembly_themes"),
    ASSEMBLY_THEME_LINKS("assembly_theme_links"),
    DRESSING_CONFIGURATIONS("dressing_configuration"),
    DRESSING_SHADE_LINKS("dressing_shade_link"),
    DYNAMIC_FIELD_LINKS("dynamic_field_link"),
    HOMEPAGES("homepages"),
    OPTIONS("options"),
    OPTION_ITEMS("option_items"),
    PHOTO_VERSIONS("photo_versions"),
    VIDEO_VERSIONS("video_versions"),
    POINTS_OF_INFORMATION("points_of_information"),
    PHOTO_POINTS_OF_INFORMATION("photo_points_of_information"),
    PREDEFINED_PROJECTS("predefined_projects"),
    PRICE_CONFIGURATIONS("price_configuration"),
    PRICE_CONFIGURATION_LINKS("price_configuration_links"),
    PRODUCT_SHEET_FIELDS("product_sheet_field"),
    SERVER_CAPTURES("server_captures"),
    SHADES("shades"),
    SHADE_CATEGORIES("shade_categories"),
    SHADE_CATEGORY_LINKS("shade_category_links"),
    TAGS("tags"),
    TAG_LINKS("tag_links"),
    THEMES("themes"),
    THEME_LINKS("theme_links"),
    TRENDS("trends"),
    VIDEOS("videos"),
    ZONES("zones"),
    ZONE_LINKS("zone_link"),
    DOCUMENTS("documents"),
    /**
     * The last three are single calls outside the table download: not required, not cached and
     * without diffs.
     */
    TIME("time", ApiCallMode.GET, false, false, false),
    SECURITY("security", ApiCallMode.POST, false, false, false),
    QUOTE_CONNECTOR("quote_connector", ApiCallMode.POST, false, false, false);

    /**
     * Path segment of the endpoint, also its name in the server's JSON file index.
     */
    public final String apiName;
    /**
     * Used only by directCall, since diff calls are always GET and removal calls always POST.
     */
    public final ApiCallMode directCallMode;
    /**
     * Whether every download must fetch this endpoint.
     */
    public final boolean isRequired;
    /**
     * Whether the data can come from a file listed by JSONS instead of the direct call.
     */
    public final boolean isCachedJsonCompatible;
    /**
     * Private with a getter, unlike the public flags, and checked by diffCall and toRemoveCall.
     */
    private final boolean diffCompatible;

    APIEndpoint(String apiName) {
        this(apiName, ApiCallMode.GET, true, true, true);
    }

    APIEndpoint(
            String apiName,
            ApiCallMode directCallMode,
            boolean isRequired,
            boolean isCachedJsonCompatible,
            boolean diffCompatible
    ) {
        this.apiName = apiName;
        this.directCallMode = directCallMode;
        this.isRequired = isRequired;
        this.isCachedJsonCompatible = isCachedJsonCompatible;
        this.diffCompatible = diffCompatible;
    }

    public boolean isDiffCompatible() {
        return diffCompatible;
    }

    /**
     * @return the base address of the API, always ending with a slash
     */
    public static String baseUrl() {
        final String base = Model.instance().text(Strings.API_BASE_URL);
        // Adds the slash only when it is missing, so x/api becomes x/api/ while x/api/ stays as
        // is, and apiName never merges into the last path segment.
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * @return the address of the endpoint; the quote connector's path is the quote service the
     * controller names
     */
    public String url() {
        // The quote connector ignores its own apiName and takes the controller's endpoint instead.
        if (this == QUOTE_CONNECTOR) {
            return baseUrl() + Model.controller().quoteEndpoint();
        }
        return baseUrl() + apiName;
    }

    public ApiCall directCall() {
        return directCall(null);
    }

    /**
     * @param arguments query parameters (GET) or form fields (POST), may be null
     */
    public ApiCall directCall(Map<String, Object> arguments) {
        // The arguments pass through unchanged, null included.
        return new ApiCall(ApiType.TALREREL, directCallMode, url(), null, null, null, arguments);
    }

    /**
     * @param applicationId application sending the call
     * @param lastUpdate    epoch seconds of the last update of the endpoint's table
     * @return the call for rows changed since lastUpdate, or null if the endpoint has no diff
     */
    public ApiCall diffCall(String applicationId, long lastUpdate) {
        if (!diffCompatible) {
            return null;
        }
        // A LinkedHashMap keeps insertion order, so application stays ahead of date when the map
        // is iterated.
        final Map<String, Object> arguments = new LinkedHashMap<>();
        arguments.put("application", applicationId);
        // lastUpdate is autoboxed to a Long here.
        arguments.put("date", lastUpdate);
        // Diff calls are always GET, whatever directCallMode says.
        return new ApiCall(ApiType.TALREREL, ApiCallMode.GET, url() + "/diff", null, null, null, arguments);
    }

    /**
     * @return the call listing ids removed on the server, or null if the endpoint has no diff
     */
    public ApiCall toRemoveCall() {
        if (!diffCompatible) {
            return null;
        }
        // Always POST and sent with no arguments.
        return new ApiCall(ApiType.TALREREL, ApiCallMode.POST, url() + "/to_remove", null, null, null, null);
    }

    /**
     * @param name an endpoint's apiName or constant name, in any case
     * @return the endpoint, or null when unknown
     */
    public static APIEndpoint from(String name) {
        if (name == null) {
            return null;
        }
        // A linear scan over all constants, where the first match wins.
        for (APIEndpoint endpoint : values()) {
            // Both spellings are compared ignoring case, so zone_link and ZONE_LINKS both resolve
            // to ZONE_LINKS.
            if (endpoint.apiName.equalsIgnoreCase(name) || endpoint.name().equalsIgnoreCase(name)) {
                return endpoint;
            }
        }
        return null;
    }
}
