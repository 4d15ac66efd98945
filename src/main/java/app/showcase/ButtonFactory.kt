/*
 * Inflates a labelled button item, in either a plain or a bookmark layout, and binds its text,
 * icon and click action. It returns a holder that keeps references to the inflated views, so
 * callers can restyle or relabel the button later without looking the views up again.
 */
package app.showcase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.BookmarkButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import java.io.Serializable

object ButtonFactory {

    /**
     * @see [item_button]
     * @see [item_button_bookmark]
     */
    class ButtonHolder(val root: View) : Serializable {
        /**
         * Nullable because each layout contains only one of the two image views; isBookmark in
         * createButton decides which one is filled.
         */
        val icon: TalrerelImageView? = root.findViewById(R.id.item_button_image)
        val bookmark: BookmarkButton? = root.findViewById(R.id.item_button_bookmark)
        val label: TalrerelTextView = root.findViewById(R.id.item_button_text)
    }

    fun createButton(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup,
        text: String,
        @DrawableRes icon: Int,
        clickListener: (View) -> Unit,
        isBookmark: Boolean = false
    ): ButtonHolder {
        // attachToRoot is false, so viewGroup only supplies layout parameters and the caller must
        // add holder.root itself.
        val root = layoutInflater.inflate(
            if (isBookmark) R.layout.item_button_bookmark else R.layout.item_button,
            viewGroup,
            false
        )
        val holder = ButtonHolder(root)
        holder.label.text = text
        if (isBookmark) {
            // The non-null assertion relies on the bookmark layout containing
            // item_button_bookmark, and the plain layout containing item_button_image.
            holder.bookmark!!.setImageResource(icon)
        } else {
            holder.icon!!.setImageResource(icon)
        }
        holder.root.setOnClickListener(ClickActionListener(clickListener))
        return holder
    }
}
