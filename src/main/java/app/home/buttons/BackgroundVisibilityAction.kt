/*
 * Switches the home screen between the pager and a default background image. When the background
 * is shown, the image is loaded through Glide with a load listener and the shared options.
 */
package app.home.buttons

import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Make background image visible if no pager is to be displayed.
 */
class BackgroundVisibilityAction(
    private val visible: Boolean
) : (HomeViewBinding) -> Unit {
    override fun invoke(binding: HomeViewBinding) {
        // Acts only when the request differs from the current state, so repeated calls neither
        // toggle twice nor reload the image. Visible with the background GONE acts, and hidden
        // with it not GONE acts.
        if (visible == (binding.defaultBackground.visibility == View.GONE)) {
            binding.pager.visibility = if (visible) View.GONE else View.VISIBLE
            binding.defaultBackground.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                binding.defaultBackground.setBackgroundResource(R.color.background)
                Glide.with(binding.defaultBackground.context)
                    .load(R.drawable.default_background_home)
                    .listener(BackgroundLoadListener(binding))
                    .apply(HomeViewBinding.glideOptions)
                    .into(binding.defaultBackground)
            }
        }
    }
}
