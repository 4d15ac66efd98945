/*
 * Exposes five local stores for preferences, tags, configuration, projects and captures behind one
 * view that also runs blocks through UnitCallback.
 */
package app.catalog.view2

import app.core.common.data.access.stores.local.CaptureStore
import app.core.common.data.access.stores.local.ConfigurationStore
import app.core.common.data.access.stores.local.PreferenceStore
import app.core.common.data.access.stores.local.ProjectStore
import app.core.common.data.access.stores.local.TagStore

interface OptionsView : UnitCallback {

    fun preferences(): PreferenceStore
    fun tag(): TagStore
    fun configuration(): ConfigurationStore
    fun project(): ProjectStore
    /**
     * Returns a CaptureStore under the name catalog.
     */
    fun catalog(): CaptureStore
}
