package app.project.search

import app.data.cached.DbRow

/**
 * Cached project search; the search text is non-null, as in ProjectSearchFetcher.
 */
interface ProjectSearchCache {

    /**
     * Keyed on both the search text and the tag id set.
     */
    fun fetch(search: String, tagIds: Set<Long>): DbRow
}
