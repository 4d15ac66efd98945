package app.project.search

import app.data.cached.DbRow

/**
 * Cached project search. Unlike ProjectSearchFetcher, the search text here is non-null.
 */
interface ProjectSearchCache {

    /**
     * Keyed on both the search text and the tag id set.
     */
    fun fetch(search: String, tagIds: Set<Long>): DbRow
}
