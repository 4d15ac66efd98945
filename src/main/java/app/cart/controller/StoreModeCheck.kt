package app.cart.controller

import android.content.Context
import com.talrerel.osmose.core.model.application.Model

/**
 * Reports whether store mode is enabled on the model's controller; the context argument is not
 * used.
 */
object StoreModeCheck : Function1<Context, Boolean> {

    override fun invoke(context: Context): Boolean {
        return Model.controller().isStoreModeEnabled
    }

}
