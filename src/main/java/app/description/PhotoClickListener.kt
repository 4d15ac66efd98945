package app.description

import app.listener.TextListener

/**
 * Listener passing the clicked photo's position to the presenter
 */
class PhotoClickListener(private val host: DatasheetHost) : TextListener {
    /** @inheritDoc */
    override fun onTextSubmitted(photo: String?, code: Int) {
        // The code is passed on as the quantity and photo is ignored; nothing happens without a
        // presenter.
        host.presenter?.setQuantity(code)
    }
}
