/*
 * Kotlin lambda run on a FragmentTransaction to add the held fragment to one of the home screen's
 * containers. Mode 0 adds it, as a CatalogFragment, to the primary container. Mode 1 adds it, as a
 * BaseFragment, to the secondary container. The transaction is only modified here; committing it
 * is left to the caller.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.osmose.android.jcbordelet.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FragmentAddAction extends Lambda<Unit> implements Function1<FragmentTransaction, Unit> {
  public final int mode;
  /**
   * Must have the type the mode expects, or the cast in invoke throws ClassCastException.
   */
  public final Object fragment;

  public FragmentAddAction(int mode, Object fragment) {
    super(1);
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public final Unit invoke(FragmentTransaction receiver$0) {
    Unit t = Unit.INSTANCE;
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        FragmentTransaction receiver$02 = (FragmentTransaction) receiver$0;
        Intrinsics.checkNotNullParameter(receiver$02, "$receiver");
        receiver$02.add(R.id.fragment_home_secondary_container, (BaseFragment) this.fragment);
        return t;
      }

      throw null;
    }

    FragmentTransaction receiver$03 = (FragmentTransaction) receiver$0;
    Intrinsics.checkNotNullParameter(receiver$03, "$receiver");
    receiver$03.add(R.id.fragment_home_primary_container, (CatalogFragment) this.fragment);
    return t;
  }
}
