package app.catalog.actions

import s1.b.a.e.a

class ShowSuccessRunnable(
    private val owner: FlagAttr
) : a {
    /**
     * Signals success by invoking the owner's callback with true.
     */
    override fun run() {
        owner.callback.invoke(true)
    }
}
