/*
 * Reports that a category was viewed. The category is looked up on a background coroutine. When it
 * is found, an application event with the display-category action is passed to
 * Analytics.sendEvent. The event carries the category's id, reference and name.
 */
package analytics.furniture

import app.controller2.AppController
import app.data.cached.DataLayerManager
import app.datalayer.cached.CategoryData
import kotlinx.coroutines.Dispatchers

/**
 * Analytics for the "categories" class of events.
 */
class AnalyticsCategories() {
    /**
     * Sends an event about the category identified by the given id being viewed.
     */
    fun sendCategoryViewEvent(categoryId: Long) {
        // Nothing is launched when there is no AppController instance or job manager. Nothing is
        // sent when the category data layer has no category for this id.
        AppController.instance?.jobManager?.let { jobManager ->
            jobManager.launch(Dispatchers.Default) {
                // Fetch category from data layer
                DataLayerManager.instance!!
                    .getDataLayer(DataLayerManager.DataLayerType.CATEGORIES)
                    .let { it as CategoryData }.getCategoryById(categoryId)?.run {
                    val event = AnalyticsSink.EventData(AnalyticsSink.EventType.TALREREL_ACTION).apply {
                            setCategory(AnalyticsSink.EventCategory.APPLICATION.analyticsKey)
                            setAction(AnalyticsSink.EventAction.DISPLAY_CATEGORY.analyticsKey)
                            attributes.apply {  // Category ID
                                // this@run is the fetched category, whereas a bare this here would
                                // be the attribute map.
                                put(AnalyticsSink.EventParameter.CATEGORY_ID.actionTextId, this@run.id().toString())
                                put(AnalyticsSink.EventParameter.CATEGORY_REF.actionTextId, this@run.reference)
                                put(AnalyticsSink.EventParameter.CATEGORY_NAME.actionTextId, this@run.getName())
                            }
                        }
                    Analytics.sendEvent(event)
                }
            }
        }
    }
}
