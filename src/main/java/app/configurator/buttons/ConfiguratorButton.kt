package app.configurator.buttons

import android.view.View
import java.io.Serializable

class ConfiguratorButton(
    // Key of this button.
    val key: ConfiguratorMenu.ButtonKey
) : Serializable {
    // Actual on-screen menu button.
    var view: View? = null

    var groupKey: ConfiguratorMenu.ButtonKey? = null
        private set

    // Button view of the configurator menu, the underlying UI.
    var buttonView: View? = null

    // Whether the button should be enabled.
    var enabled = true

    // Whether the button should be visible in the menu.
    var visible = true
        private set

    /**
     * Stores only the group's key, not a reference to the group.
     */
    fun setGroup(group: ButtonGroup) {
        groupKey = group.groupKey
    }

    /**
     * Drops both view references; a later setVisible then changes only the flag.
     */
    fun clearViews() {
        view = null
        buttonView = null
    }

    fun show() {
        enabled = true
        setVisible(true)
    }

    /**
     * INVISIBLE keeps the button's space in the layout, and isClickable stops hidden buttons from
     * taking taps.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        // If we have defined the layout, update the view.
        buttonView?.let { button ->
            button.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            button.isClickable = visible
        }
    }

    override fun toString(): String {
        return key.toString()
    }
}
