package analytics.furniture

import app.data.cached.DataLayerManager
import app.datalayer.cached.UserInfoHolder

/**
 * Something that consumes analytics events.
 */
interface AnalyticsSink {

    /**
     * Adds a field to all events sent on this sink.
     */
    fun putField(name: String, value: String)

    /**
     * Sends a event.
     */
    fun send(eventData: AnalyticsSink.EventData)

    /**
     * Signifies the current user is now the given user ID.
     */
    fun onUserIdChanged(userId: String?)

    /**
     * Represents an event to be sent.
     */
    class EventData(
        /**
         * Type of the event to send.
         */
        type: EventType
    ) {
        // Only the string form of the type is kept; the enum itself is not stored.
        val event = type.event

        /**
         * Attributes associated with the target event.
         */
        var attributes: MutableMap<String, String> = mutableMapOf()
        /**
         * Timings associated with the target event.
         */
        val timings: MutableMap<String, Long> = mutableMapOf()

        // Every event gets the user ID at construction time, so DataLayerManager.instance must
        // already be set or this throws.
        init {
            val userInfo =
                DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.USER_INFOS)
                    as UserInfoHolder
            userInfo.ensureUserInfo()
            // The secondary user ID wins over the main one when present. If there is no user info,
            // no user_id attribute is added.
            userInfo.userInfo?.run {
                this.secondaryUserId ?: this.userId
            }?.apply {
                attributes[EventParameter.USER_ID.actionTextId] = this
            }
        }

        // Null removes the key rather than storing an empty value, so a later send carries no
        // category at all.
        fun setCategory(category: String?) {
            if (category == null) {
                attributes.remove("category")
            } else {
                attributes["category"] = category
            }
        }

        // Same rule as setCategory: null clears the action attribute.
        fun setAction(action: String?) {
            if (action == null) {
                attributes.remove("action")
            } else {
                attributes["action"] = action
            }
        }

    }

    /**
     * Category of events
     */
    enum class EventCategory constructor(val analyticsKey: String) {
        APPLICATION("application"), CONFIGURATOR("configurator"), PRODUCT("product")
    }

    /**
     * Actions which can be tracked.
     */
    enum class EventAction constructor(val analyticsKey: String) {
        CREATE_PROJECT("createProject"),
        DISPLAY_CATEGORY("displayCategory"),
        PRODUCT_SEARCH("productSearch"),
        RATING_BAD("ratingBad"),
        RATING_GOOD("ratingGood"),
        SEND_CART("sendCart"),
        SEND_CART_TO_WEBVIEW("sendCartToWebview"),
        SEND_WEB_FORM("sendWebForm"),
        SEND_QUOTE("sendQuote"),
        SHARE_SCREENSHOT("shareScreenshot"),
        START("start");
    }

    /**
     * actionTextId values are the attribute keys written into EventData.attributes.
     */
    enum class EventParameter constructor(
        val actionTextId: String
    ) {
        CATEGORY_ID("category_id"),
        CATEGORY_REF("category_ref"),
        CATEGORY_NAME("category_name"),
        PRODUCT_ID("product_id"),
        PRODUCT_REF("product_ref"),
        PRODUCT_NAME("product_name"),
        PRODUCT_FAMILY("product_family"),
        PART_ID("part_id"),
        PART_REF("part_ref"),
        PART_NAME("part_name"),
        PART_FAMILY("part_family"),
        USER_ID("user_id");
    }

    /**
     * Kinds of support for a feature.
     */
    enum class SupportLevel(val analyticsKey: String) {
        SUPPORTED("supported"), UNSUPPORTED("unsupported"), UNKNOWN("unknown");
    }

    /**
     * Feature to track.
     */
    enum class FeatureKey(val analyticsKey: String) {
        MARKERLESS_COMPATIBILITY("markerless");
    }

    /**
     * Represents a kind of analytics event.
     */
    enum class EventType(val event: String) {
        TALREREL_ACTION("inn_action"), TALREREL_TIMING("inn_timing");
    }

    /**
     * Represents a kind of analytics action.
     */
    enum class ActionDetail constructor(val analyticsKey: String) {
        ACCESSORY("accessory"),
        BOOKMARK_ADDED("bookmark_added"),
        BOOKMARK_REMOVED("bookmark_removed"),
        DATASHEET("datasheet"),
        MODE_360("360"),
        MODE_AR("AR"),
        MODE_FREEZE("freeze"),
        MODE_FREEZE_PRECOMPUTED("freezePrecomputed"),
        SHADE("shade"),
        SHARE_SCREENSHOT("shareScreenshot"),
        THEME("theme");
    }

}
