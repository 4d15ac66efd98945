/*
 * Package-level aliases for enums nested in AnalyticsSink; no new types.
 */
package analytics.furniture

/*
 * The analytics enums that callers import at package level; they stand nested in AnalyticsSink.
 */

typealias EventAction = AnalyticsSink.EventAction

typealias SupportLevel = AnalyticsSink.SupportLevel
