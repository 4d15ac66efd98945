package app.configurator3

import android.content.Context
import app.android.platform.AndroidComponents
import app.controller2.AppComponents

class AppInitializer private constructor(context: Context, appInterface: AppComponents) {

    companion object {

        /**
         * Set before CreateSdkFunction runs to replace the default; when null, each invocation
         * builds new AndroidComponents.
         */
        var appInterface: AppComponents? = null

        // Builds the instance on the application context, falling back to the default Android components.
        internal object CreateSdkFunction : (Context) -> AppInitializer {
            override fun invoke(context: Context): AppInitializer {
                // Uses the application context so the instance does not hold an Activity; the !!
                // throws if it is null.
                val context = context.applicationContext!!

                return AppInitializer(
                        context = context,
                        appInterface = appInterface ?: AndroidComponents(context)
                )
            }
        }
    }
}
