/*
 * Rx mapping function that wraps each Theme in a new DorraRenItem through its Theme constructor.
 */
package app.dorraren

import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.server.Theme
import io.reactivex.rxjava3.functions.Function

object ThemeToDorraRenItem : Function<Theme, DorraRenItem> {
    override fun apply(theme: Theme): DorraRenItem {
        return DorraRenItem(theme)
    }
}
