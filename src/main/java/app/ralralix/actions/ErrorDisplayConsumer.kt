/*
 * RxJava error Consumer for the bookmark load that wraps the Throwable in a DISPLAYED error
 * report, sets its message to the generic error string, and hands it to the fragment's controller.
 */
package app.ralralix.actions

import d.a.a.a.b.o2.listitem.SortableItem
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import app.crash.report.CrashReport
import com.talrerel.osmose.android.jcbordelet.R
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorDisplayConsumer(private val state: BookmarkState) : Consumer<Throwable> {
    constructor(fragment: BookmarksFragment, list: MutableList<SortableItem<*, *>>) : this(BookmarkState(fragment, list))

    override fun accept(e: Throwable) {
        // Throws if the fragment's controller is null, so no report is shown then.
        val controller = state.fragment.controller!!
        val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, e)
        report.message = state.fragment.getString(R.string.error_generic)
        controller.showError(report)
    }
}
