/*
 * Builds the fragment transaction that changes what the recap container shows, as a function
 * applied to a FragmentTransaction. Mode 0 swaps in a ToolRecapList and mode 1 a ToolRecapItem;
 * each gets the owning ToolRecap's targeted controller in its opening arguments. Mode 2 removes
 * the owner fragment. Every mode sets the enter and exit animations first: slides when reversed is
 * false, plain platform fades when it is true.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecapItem;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecapList;
import com.talrerel.osmose.android.jcbordelet.R;

import app.controller.NavigationScreen;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class RecapFragmentSwitcher extends Lambda<Unit> implements kotlin.jvm.functions.Function1<FragmentTransaction, Unit> {
    public final int mode;
    public final boolean reversed;
    public final Object owner;

    public RecapFragmentSwitcher(int mode, Object owner, boolean reversed) {
        super(1);
        this.mode = mode;
        this.owner = owner;
        this.reversed = reversed;
    }

    @Override
    public final Unit invoke(FragmentTransaction fragmentTransaction) {
        int fadeOut;
        int fadeIn;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(fragmentTransaction, "$receiver");
                // Despite their names, fadeOut and fadeIn hold slide animations unless reversed is
                // true. With reversed false, mode 0 enters with slide_in_right and exits with
                // slide_out_right; modes 1 and 2 use the left slides.
                fadeOut = !this.reversed ? R.anim.slide_out_right : android.R.anim.fade_out;
                fadeIn = !this.reversed ? R.anim.slide_in_right : android.R.anim.fade_in;
                // Custom animations apply only to operations added after this call, so it must
                // come before replace or remove.
                fragmentTransaction.setCustomAnimations(fadeIn, fadeOut);
                NavigationScreen.ScreenPlacement listController = ((ToolRecap) this.owner).getTargetedController();
                // Throws if the ToolRecap has no targeted controller; at that point the animations
                // are set but no fragment has been added.
                Intrinsics.checkNotNull(listController);
                Fragment listFragment = new ToolRecapList();
                Bundle listArguments = new Bundle();
                // The new list opens in NORMAL mode, bound to the same controller as its host.
                BaseFragment.Companion.putOpeningArgs(listArguments, BaseFragment.OpeningMode.NORMAL, listController);
                listFragment.setArguments(listArguments);
                // Replace drops whatever fragments the container held, so the list and item views
                // never stack there.
                fragmentTransaction.replace(R.id.fragment_recap_container, listFragment);
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(fragmentTransaction, "$receiver");
                fadeOut = !this.reversed ? R.anim.slide_out_left : android.R.anim.fade_out;
                fadeIn = !this.reversed ? R.anim.slide_in_left : android.R.anim.fade_in;
                fragmentTransaction.setCustomAnimations(fadeIn, fadeOut);
                NavigationScreen.ScreenPlacement itemController = ((ToolRecap) this.owner).getTargetedController();
                Intrinsics.checkNotNull(itemController);
                Fragment itemFragment = new ToolRecapItem();
                Bundle itemArguments = new Bundle();
                BaseFragment.Companion.putOpeningArgs(itemArguments, BaseFragment.OpeningMode.NORMAL, itemController);
                itemFragment.setArguments(itemArguments);
                fragmentTransaction.replace(R.id.fragment_recap_container, itemFragment);
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter(fragmentTransaction, "$receiver");
                fadeOut = !this.reversed ? R.anim.slide_out_left : android.R.anim.fade_out;
                fadeIn = !this.reversed ? R.anim.slide_in_left : android.R.anim.fade_in;
                fragmentTransaction.setCustomAnimations(fadeIn, fadeOut);
                // Here owner is the fragment to remove, not the ToolRecap that modes 0 and 1 take.
                fragmentTransaction.remove((Fragment) this.owner);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
