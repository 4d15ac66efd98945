/*
 * Counts the dressing themes that match a search and emits the count as a Single, using
 * ThemeCache's shade query in ShadeMode.FOR_COUNT.
 */
package app.datalayer.cached

import app.catalog.view.action.ShadeActions.ShadeMode
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class ThemeCountSubscriber(
    private val themeCache: ThemeCache,
    private val target: Configuration,
    private val search: ShadeSearchOutput
) : SingleOnSubscribe<Long> {
    override fun subscribe(subscriber: SingleEmitter<Long>) {
        val dressingId = target.furniture().dressingId()
        // Without a dressing id, zero is emitted at once and no query runs.
        if (dressingId == null) {
            if (!subscriber.isDisposed) {
                subscriber.onSuccess(0L)
            }
        } else {
            themeCache.themeQuery.searchShades(
                null, null, dressingId, search, false, ShadeMode.FOR_COUNT,
                target.requireCatalog().sorting().dressingThemes
            )
                .use { cursor ->
                    try {
                        // Nothing is emitted after disposal. An empty cursor gives zero, a read
                        // failure goes to onError, and use closes the cursor either way.
                        if (!subscriber.isDisposed) {
                            subscriber.onSuccess(
                                if (cursor.moveToNext())
                                    cursor.getLong(0)
                                else
                                    0L
                            )
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
        }
    }
}
