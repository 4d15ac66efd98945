package app.catalog.actions

import com.talrerel.osmose.android.util.AppOpeningManager
import s1.b.a.b.c0
import s1.b.a.c.c

/**
 * Runs the furniture single with success and error consumers that both receive this fetcher.
 */
internal class HelpPageFetcher(
    val openingManager: AppOpeningManager, val furnitureSingle: c0
) : () -> c {

    /**
     * Returns whatever the subscription call hands back.
     */
    override fun invoke(): c =
        furnitureSingle.i(SuccessConsumer(this), ErrorConsumer(this))
}
