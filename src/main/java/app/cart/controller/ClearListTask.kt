package app.cart.controller

/**
 * The end of a removal from the cart ([parent]): once the removal completes, the controller's list
 * is loaded again; a failure is reported silently.
 */
internal class ClearListTask(val parent: CompletableAction)
