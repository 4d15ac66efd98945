package app.dorraren

import app.dorraren.DorraRen.SearchResult
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Function

/**
 * Stores the category ids of a shade search on a search result,
 * or a single `-1` when the search has no categories.
 */
internal class CategoryIdsApplier<T, R>(
  private val shadeSearch: ShadeSearch.ShadeSearchOutput
) : Function<SearchResult, SearchResult> {

  override fun apply(searchResult: SearchResult): SearchResult {
    // Both calls pass false, so the check and the ids use the same flag.
    searchResult.categoryIds = if (shadeSearch.hasCategories(false)) {
      shadeSearch.categoryIds(false)
    } else {
      // A single -1 marks that the search has no categories, which is different from an empty
      // list.
      listOf(-1L)
    }
    return searchResult
  }
}
