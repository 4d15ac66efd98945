/*
 * Groups a main button, an optional collapse/expand extra button and child buttons under one key.
 * buildLayout picks which of these to show and in what order. setButtonsVisible and replaceButtons
 * release and rebuild button views, and carry each button's enabled state over by key.
 */
package app.configurator.buttons

import app.configurator.buttons.ConfiguratorMenu.ButtonKey
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

/**
 * Only the main and extra buttons get this group's key in init. Children added to the list later
 * are not given it here.
 */
class ButtonGroup(
    // Key of this group.
    val groupKey: ButtonKey,
    // The main button.
    var mainButton: ConfiguratorButton,
    // If available the collapse/expand button.
    var extraButton: ConfiguratorButton?
) {
    // Whether the button group is opened or not.
    var opened = false
    // List of buttons available in this group.
    val children = ArrayList<ConfiguratorButton>()
    // Flag to indicate if we have an extra button.
    val hasExtraButton = extraButton != null

    init {
        mainButton.setGroup(this)
        extraButton?.setGroup(this)
    }

    /**
     * Builds a new list on each read, in the order children, main, extra.
     */
    val allButtons: List<ConfiguratorButton>
        // Get all buttons including extra button.
        get() {
            val res: MutableList<ConfiguratorButton> = children.toMutableList()
            res.add(mainButton)
            extraButton?.let { res.add(it) }
            return res
        }

    /**
     * Example with an extra button and enabled, visible children a, b and c: when closed, only
     * main is shown. When opened, the order is [extra, a, b, c].
     */
    fun buildLayout(): TalrerelButtonLayout.ButtonGroup {
        val buttons: MutableList<ConfiguratorButton> = ArrayList()
        // Only children that are both enabled and visible count toward the layout.
        val real = children.filter { it.enabled && it.visible }.toMutableList()
        if (hasExtraButton) {
            // With no usable child, main is enabled but hidden, so the layout still holds one
            // button.
            if (real.isEmpty()) {
                mainButton.enabled = true
                mainButton.setVisible(false)
                buttons.add(mainButton)
            } else if (real.size > 1) {
                if (opened) {
                    val temp = extraButton!!
                    temp.setVisible(true)
                    buttons.add(temp)
                    buttons.addAll(real)
                } else {
                    mainButton.setVisible(true)
                    buttons.add(mainButton)
                }
            } else {
                buttons.addAll(real)
            }
        } else {
            // Without an extra button, main leads only while enabled. If nothing is left, main is
            // added as a hidden placeholder.
            if (mainButton.enabled) {
                buttons.add(mainButton)
            }
            buttons.addAll(real)
            if (buttons.isEmpty()) {
                mainButton.enabled = true
                mainButton.setVisible(false)
                buttons.add(mainButton)
            }
        }
        // Keeps the first button in front, then adds the rest in reverse. For example, [extra, a,
        // b, c] becomes [extra, c, b, a].
        val layoutButtons: MutableList<TalrerelButtonLayout.Button> = ArrayList()
        if (buttons.isNotEmpty()) {
            layoutButtons.add(toLayoutButton(buttons[0]))
        }
        for (i in buttons.size - 1 downTo 1) {
            layoutButtons.add(toLayoutButton(buttons[i]))
        }
        return TalrerelButtonLayout.ButtonGroup(groupKey, layoutButtons)
    }

    /**
     * Requires buttonView to be set on every chosen button, or the !! throws.
     */
    private fun toLayoutButton(button: ConfiguratorButton): TalrerelButtonLayout.Button =
        TalrerelButtonLayout.Button(button.buttonView!!, button.key).apply {
            // Buttons that are disabled or hidden, such as a placeholder main, are marked as
            // animated.
            if (!(button.enabled && button.visible)) {
                animated = true
            }
        }

    // Releases the views of the buttons being hidden.
    fun setButtonsVisible(visible: Boolean) {
        // Showing a group without an extra button leaves every view in place.
        if (visible && !hasExtraButton) {
            return
        }
        mainButton.clearViews()
        if (extraButton != null) {
            extraButton?.clearViews()
        }
        // Only hiding the group also clears the children's views.
        if (visible) {
            return
        }
        for (b in children) {
            b.clearViews()
        }
    }

    fun getButtons(visibleOnly: Boolean): List<ConfiguratorButton> {
        // With an extra button, this returns the group's own children list when visibleOnly is
        // false, so changes to it change the group.
        var res: MutableList<ConfiguratorButton> = if (hasExtraButton) {
            children
        } else {
            mutableListOf(mainButton).apply { this.addAll(children) }
        }
        if (visibleOnly) {
            res = res.filter { button: ConfiguratorButton -> button.visible }.toMutableList()
        }
        return res
    }

    fun replaceButtons(buttonCreator: (ButtonKey) -> ConfiguratorButton) {
        // Enabled states are read from the views before setButtonsVisible(false) clears them. If
        // keys repeat, the last button's state wins.
        val oldStates = HashMap<ButtonKey, Boolean>()
        for (button in allButtons) {
            button.buttonView?.let { oldStates[button.key] = it.isEnabled }
        }
        // Release the views of the replaced buttons.
        setButtonsVisible(false)
        // Each replacement comes from buttonCreator with the old key. The group itself is not
        // assigned to it here.
        mainButton = buttonCreator(mainButton.key)
        extraButton = if (extraButton != null) buttonCreator(extraButton!!.key) else null
        val res: MutableList<ConfiguratorButton> = ArrayList(children.size)
        for (button in children) {
            res.add(buttonCreator(button.key))
        }
        children.clear()
        children.addAll(res)
        // Restore enabled state.
        for (button in allButtons) {
            // A state is restored only if the new button already has a buttonView when the creator
            // returns.
            oldStates[button.key]?.let { button.buttonView?.isEnabled = it }
        }
    }

    override fun toString(): String {
        val prefix = if (hasExtraButton) {
            if (opened) {
                "Opened menu : "
            } else {
                "Closed menu : "
            }
        } else {
            ""
        }
        return prefix + mainButton
    }
}
