/*
 * Measures how long each piece of furniture stays on screen in a 3D mode and reports it as product
 * analytics. recordProjectFurniture stores a start time in the shared Analytics.idCache, keyed by
 * action and furniture. trackRemovedConfigurations and trackAllConfigurations later take those
 * entries out through trackRemoval, which sends a timing event and an action event. A start must
 * be recorded before the matching removal, or no timing is reported. putProductProperties adds the
 * product attributes to every event built here.
 */
package analytics.furniture

import analytics.furniture.AnalyticsSink.EventParameter.PRODUCT_FAMILY
import analytics.furniture.AnalyticsSink.EventParameter.PRODUCT_ID
import analytics.furniture.AnalyticsSink.EventParameter.PRODUCT_NAME
import analytics.furniture.AnalyticsSink.EventParameter.PRODUCT_REF
import app.analytics.AnalyticsTracker
import app.common.CommonUtils
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureEventTracker {

    fun recordProjectFurniture(
        mode3d: Mode3d,
        project: Project?
    ) {
        project ?: return
        // Modes that toEventAction maps to null start no timers.
        val eventAction: AnalyticsSink.ActionDetail = toEventAction(mode3d) ?: return
        project.allConfigurations().forEach {
            if (!it.hasFurniture()) {
                return@forEach
            }
            // A timer is only started when none exists, so repeated calls keep the first start
            // time.
            if (!Analytics.idCache.containsKey(cacheKey(eventAction, it.furniture()))) {
                recordTimestamp(eventAction, it.furniture())
            }
        }
    }

    /** Logs the opening of [screen] showing [furniture] as a screen view. */
    fun logScreen(screen: AnalyticsTracker.Screen, furniture: Furniture) {
        AnalyticsTracker.reportEvent(screen)
    }

    fun trackAction(eventAction: AnalyticsSink.ActionDetail, furniture: Furniture?) {
        furniture ?: return
        Analytics.sendEvent(
            AnalyticsSink.EventType.TALREREL_ACTION
        ) {
            setCategory(AnalyticsSink.EventCategory.PRODUCT.analyticsKey)
            setAction(eventAction.analyticsKey)
            putProductProperties(this, furniture)
        }
    }

    /**
     * Overwrites any existing start time for this action and furniture.
     */
    fun recordTimestamp(action: AnalyticsSink.ActionDetail, furniture: Furniture?) {
        furniture ?: return
        Analytics.idCache[cacheKey(eventAction = action, furniture)] = System.currentTimeMillis()
    }

    /**
     * Both hashes go into the key, so one furniture gets a separate timer for each action.
     */
    fun cacheKey(eventAction: AnalyticsSink.ActionDetail, furniture: Furniture) =
        CommonUtils.combineHash(eventAction.hashCode(), furniture.hashCode())

    fun toEventAction(mode3d: Mode3d): AnalyticsSink.ActionDetail? {
        return when (mode3d) {
            // FREEZE and FREEZE_WHITE_PAGE report under the same action, so they share one timer per
            // furniture.
            Mode3d.FREEZE,
            Mode3d.FREEZE_WHITE_PAGE -> AnalyticsSink.ActionDetail.MODE_FREEZE
            Mode3d.FREEZE_PRECOMPUTED -> AnalyticsSink.ActionDetail.MODE_FREEZE_PRECOMPUTED
            Mode3d.AR -> AnalyticsSink.ActionDetail.MODE_AR
            Mode3d.VIEWER -> AnalyticsSink.ActionDetail.MODE_360
            else -> null
        }
    }

    fun trackRemovedConfigurations(
        mode3d: Mode3d,
        removedConfigurations: Collection<Configuration>,
        project: Project?
    ) {
        val remainingConfigurations: Collection<Configuration> = project?.allConfigurations() ?: emptyList()
        if (removedConfigurations.isEmpty()) {
            return
        }
        val eventAction: AnalyticsSink.ActionDetail = toEventAction(mode3d) ?: return
        // With no configurations left, the timer of every removed furniture is ended.
        if (remainingConfigurations.isEmpty()) {
            removedConfigurations.forEach {
                trackRemoval(eventAction, it.furniture())
            }
            return
        }
        // Building a set ends each furniture once, and furniture still in a remaining
        // configuration keeps its timer. For example, removing {A, B} while {B} remains ends only
        // A's timer.
        val changedFurniture: MutableSet<Furniture> =
            removedConfigurations.map { it.furniture() }.toMutableSet()
        remainingConfigurations.forEach {
            changedFurniture.remove(it.furniture())
        }
        changedFurniture.forEach { trackRemoval(eventAction, it) }
    }

    fun trackAllConfigurations(mode3d: Mode3d, project: Project?) {
        // Passing every configuration as removed with a null project leaves nothing remaining, so
        // all of the project's timers for this mode end.
        trackRemovedConfigurations(mode3d, project?.allConfigurations() ?: emptyList(), null)
    }

    fun trackRemoval(
        eventAction: AnalyticsSink.ActionDetail,
        furniture: Furniture?
    ) {
        furniture ?: return
        // Removing the entry makes each timer report at most once, and furniture with no timer
        // sends nothing. For example, a start at 10000 and now 14500 give 4500 ms, which is
        // reported, while 2500 ms is dropped but the entry is still removed.
        val elapsed: Long = Analytics.idCache.remove(cacheKey(eventAction, furniture))?.let {
            System.currentTimeMillis() - it
        } ?: return
        // durations of three seconds or less are not reported
        if (elapsed > 3000) {
            // The timing event carries the action key under "variable" and the elapsed
            // milliseconds under "value", and an action event for the same product follows it.
            Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_TIMING) {
                setCategory(AnalyticsSink.EventCategory.PRODUCT.analyticsKey)
                attributes.whenValueOrDelete("variable", eventAction.analyticsKey)
                timings.whenValueOrDelete("value", elapsed)
                putProductProperties(this, furniture)
            }
            Analytics.sendEvent(AnalyticsSink.EventType.TALREREL_ACTION) {
                setCategory(AnalyticsSink.EventCategory.PRODUCT.analyticsKey)
                setAction(eventAction.analyticsKey)
                putProductProperties(this, furniture)
            }
        }
    }

    fun putProductProperties(eventData: AnalyticsSink.EventData, furniture: Furniture) {
        eventData.attributes.put(PRODUCT_ID.actionTextId, furniture.id().toString())
        eventData.attributes.put(PRODUCT_REF.actionTextId, furniture.reference())
        eventData.attributes.put(PRODUCT_NAME.actionTextId, furniture.name())
        // The family attribute is only set when the furniture has one.
        furniture.family()?.let {
            eventData.attributes.put(PRODUCT_FAMILY.actionTextId, it)
        }
    }
}
