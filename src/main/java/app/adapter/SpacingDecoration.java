/*
 * Item decoration that pads each decorated item by a fixed spacing on the sides enabled by the
 * four apply flags, all on by default. Items excluded by layout, or at positions without an item,
 * keep the zero offsets set by the base call.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends AdapterDecoration {
    /**
     * Offset in pixels per enabled side; neighbours each get it, so with spacing 8 and top and
     * bottom on, two stacked items are 16 pixels apart.
     */
    public final int spacing;
    public boolean applyTop = true;
    public boolean applyBottom = true;
    public boolean applyLeft = true;
    public boolean applyRight = true;
    public Paint paint = new Paint(Color.WHITE);

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The super call must come first because it caches the adapter that shouldDecorate reads.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (this.shouldDecorate(position)) {
            if (this.applyLeft) {
                outRect.left = this.spacing;
            }

            if (this.applyRight) {
                outRect.right = this.spacing;
            }

            if (this.applyTop) {
                outRect.top = this.spacing;
            }

            if (this.applyBottom) {
                outRect.bottom = this.spacing;
            }
        }

    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
