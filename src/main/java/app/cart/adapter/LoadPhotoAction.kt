package app.cart.adapter

import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import app.configurator3.applyPhotoStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Loads photoUrl into the given view, which must be an TalrerelImageView or the cast throws. The
 * background is removed after the load is set up, so any placeholder background does not show
 * behind the photo.
 */
class LoadPhotoAction(
    private val owner: CartAdapter.CartItem,
    private val photoUrl: String,
    private val photoStyle: ScalePolicy,
) : (Any?) -> Unit {
    override fun invoke(view: Any?) {
        view as TalrerelImageView
        val glide = owner.adapter.getRequestManager(view.context)
            .load(photoUrl)
            .apply(CartAdapter.photoOptions[photoStyle]!!)
        view.set(applyPhotoStyle(glide, view, photoStyle))
        ViewUtils.removeBackground(view)
    }
}
