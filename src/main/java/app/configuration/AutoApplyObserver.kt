/*
 * Acts as a property delegate over an AutoApplyMode that asks the presenter to refresh auto apply
 * after each assignment.
 */
package app.configuration

import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Refreshes the presenter's auto apply when the mode changes.
 */
class AutoApplyObserver(
    val initial: Any?,
    initialValue: AutoApplyMode,
    private val presenter: ConfiguratorPresenter
) : ObservableProperty<AutoApplyMode>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: AutoApplyMode, newValue: AutoApplyMode) {
        // Assigning the mode it already holds does nothing, so the presenter refreshes only on a
        // real change.
        if (oldValue != newValue) {
            presenter.refreshAutoApply()
        }
    }
}
