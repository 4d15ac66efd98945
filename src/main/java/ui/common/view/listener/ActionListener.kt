package ui.common.view.listener

/**
 * Listener of a single user action that carries no value.
 */
interface ActionListener {
    fun onAction()
}
