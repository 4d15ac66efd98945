/*
 * Reads one boolean resource through the owner's resources, chosen by index: 0 gives is_landscape,
 * 1 gives is_tablet, and any other index throws NullPointerException.
 */
package app.drawer

import com.talrerel.osmose.android.jcbordelet.R

class BooleanResourceCallback(private val index: Int, private val owner: BaseActivity) : Function0<Boolean> {

    override fun invoke(): Boolean {
        if (index != 0) {
            if (index == 1) {
                return owner.resources.getBoolean(R.bool.is_tablet)
            }
            throw NullPointerException()
        }
        return owner.resources.getBoolean(R.bool.is_landscape)
    }
}
