package app.project.search

import app.data.cached.DbRow

/**
 * Looks up projects matching a free-text search and a set of tag ids.
 */
interface ProjectSearchFetcher {

    /**
     * The result comes back as a single DbRow.
     */
    fun fetch(search: String, tagIds: Set<Long>): DbRow
}
