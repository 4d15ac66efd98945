/*
 * Finds where the stored FILTER_ORDER value sits in filter_order_values by comparing string forms.
 * For example, stored 2 with values ["1","2"] gives 1, and a value that is not listed gives -1.
 */
package app.cart.controller

import android.content.Context
import app.preferences.AppPreferences
import com.talrerel.osmose.android.jcbordelet.R

class FilterOrderIndexFunction(private val activity: SettingsController): kotlin.Function1<android.content.Context,kotlin.Int> {

        override fun invoke(context: Context): Int = activity.getStringArray(
            R.array.filter_order_values
        ).toList().indexOf(
            AppPreferences.getInt(
                context, "FILTER_ORDER"
            ).toString()
        )
}
