/*
 * A stateless RxJava map step that overwrites a search result's category ids in place and returns
 * the same instance.
 */
package app.dorraren

import app.dorraren.DorraRen.SearchResult
import io.reactivex.rxjava3.functions.Function

/**
 * An accessory search has no shade categories: its result is marked with the single `-1`, as
 * [CategoryIdsApplier] marks a shade search without categories.
 */
object SearchResultsMapper : Function<SearchResult, SearchResult> {
    override fun apply(searchResult: SearchResult): SearchResult {
        // Any category ids already set are replaced, not merged.
        searchResult.categoryIds = listOf(-1L)
        return searchResult
    }
}
