/*
 * Declares loading a summary and setting Summary records keyed by Long ids.
 */
package app.catalog.view.action

import app.data.cached.DbRow

interface SummaryActions {
    /**
     * Every text field may be null but price is a non-null Long, so each Summary must carry one.
     */
    class Summary(
        val title: String?,
        val description: String?,
        val link: String?,
        val icon: String?,
        val price: Long
    )

    fun loadSummary(): DbRow

    fun setSummaries(summaries: Map<Long, Summary>)

}
