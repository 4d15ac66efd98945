package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;

import app.controller2.AppController;
import app.dorraren.DorraRen.Section;
import app.dorraren.DorraRen;

/**
 * Applies the owner Section to the part chooser; mode 0 passes true and mode 1 false as the second
 * argument.
 */
public final class ChooserClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object versionHolder;
    public final Object extra;
    public final Object chooserHolder;

    public ChooserClickListener2(int mode, Object owner, Object versionHolder, Object extra, Object chooserHolder) {
        this.mode = mode;
        this.owner = owner;
        this.versionHolder = versionHolder;
        this.extra = extra;
        this.chooserHolder = chooserHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppController appController = AppController.getInstance();
                DorraRen dorraRen = appController.apiClient.dorraRen();
                Section section = (Section) this.owner;
                kotlin.jvm.internal.Ref.BooleanRef vVar = (kotlin.jvm.internal.Ref.BooleanRef) this.versionHolder;
                // The holder value is read at click time, not at construction, so later changes to
                // it are seen.
                boolean i = vVar.element;
                // The auto-apply mode is resolved from that flag and the row's secondary switch
                // state at this moment.
                dorraRen.applySection(section, true, Chooser_Container.Companion.autoApplyMode(i, ((Chooser_Container.ChooserViewHolder) this.chooserHolder).getSecondarySwitch()));
                return;
            case 1:
                AppController appController3 = AppController.getInstance();
                DorraRen dorraRen2 = appController3.apiClient.dorraRen();
                Section section2 = (Section) this.owner;
                kotlin.jvm.internal.Ref.BooleanRef vVar2 = (kotlin.jvm.internal.Ref.BooleanRef) this.versionHolder;
                boolean i2 = vVar2.element;
                dorraRen2.applySection(section2, false, Chooser_Container.Companion.autoApplyMode(i2, ((Chooser_Container.ChooserViewHolder) this.chooserHolder).getSecondarySwitch()));
                return;
            default:
                throw null;
        }
    }
}
