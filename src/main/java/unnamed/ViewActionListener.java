/*
 * Handles two recap-screen button actions as a View-to-Unit function. The owner is a
 * RecapButtonBinder, and its recap fragment supplies everything both actions need. Mode 1 opens a
 * link stored as a string resource; mode 0 clears the recap controller's selection. The clicked
 * view itself is only null-checked.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.jcbordelet.R;

import app.ar.visualization.RecapButtonBinder;
import app.catalog.actions.ExternalLinkOpener;
import app.controller.ProjectDetailsScreen;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ViewActionListener extends Lambda<Unit> implements kotlin.jvm.functions.Function1<View, Unit> {
    public final int mode;
    public final Object owner;

    public ViewActionListener(int mode, Object owner) {
        super(1);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(View view) {
        switch (this.mode) {
            case 1:
                Intrinsics.checkNotNullParameter(view, "it");
                // requireActivity throws if the recap fragment is not attached to an activity at
                // click time.
                FragmentActivity requireActivity = ((RecapButtonBinder) this.owner).getRecap().requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                ExternalLinkOpener.INSTANCE.openUrl(requireActivity, ((RecapButtonBinder) this.owner).getRecap().getString(R.string.recap_direct_send_link_value));
                break;
            case 0:
                Intrinsics.checkNotNullParameter(view, "it");
                ProjectDetailsScreen projectDetailsScreen = ((RecapButtonBinder) this.owner).getRecap().getRecapController();
                // Throws if the recap has no controller, in which case nothing is cleared.
                Intrinsics.checkNotNull(projectDetailsScreen);
                projectDetailsScreen.clearSelection();
                break;
            default:
                throw null;
        }
        return Unit.INSTANCE;
    }
}
