/*
 * Applies a Section through the DorraRen taken from the app controller's API client on each click.
 * Both modes read the shared Kotlin BooleanRef and the chooser view holder's secondary switch.
 * They combine the two into an auto-apply mode with Chooser_Container.Companion.autoApplyMode. The
 * modes differ only in the boolean passed as the second argument of applySection. The owner, flag
 * holder and view holder are untyped here and cast when clicked, so their types must match the
 * casts in onClick.
 */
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
public final class SectionApplyClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    /**
     * Expected to be a kotlin Ref.BooleanRef shared with the code that built this listener, so
     * both see the same mutable element.
     */
    public final Object enabledRef;
    public final Object extra;
    /**
     * Must be a Chooser_Container.ChooserViewHolder; its secondary switch is read when the click
     * happens, not when the listener is made.
     */
    public final Object chooserHolder;

    public SectionApplyClickListener(int mode, Object owner, Object enabledRef, Object extra, Object chooserHolder) {
        this.mode = mode;
        this.owner = owner;
        this.enabledRef = enabledRef;
        this.extra = extra;
        this.chooserHolder = chooserHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The controller and its DorraRen are fetched per click rather than stored, so
                // whichever instance is current at click time applies the section.
                AppController appController = AppController.getInstance();
                DorraRen dorraRen = appController.apiClient.dorraRen();
                Section section = (Section) this.owner;
                kotlin.jvm.internal.Ref.BooleanRef enabledRef = (kotlin.jvm.internal.Ref.BooleanRef) this.enabledRef;
                // The holder value is read at click time, not at construction, so later changes to
                // it are seen.
                boolean enabled = enabledRef.element;
                // The auto-apply mode is resolved from that flag and the row's secondary switch
                // state at this moment.
                dorraRen.applySection(section, true, Chooser_Container.Companion.autoApplyMode(enabled, ((Chooser_Container.ChooserViewHolder) this.chooserHolder).getSecondarySwitch()));
                return;
            case 1:
                AppController appController2 = AppController.getInstance();
                DorraRen dorraRen2 = appController2.apiClient.dorraRen();
                Section section2 = (Section) this.owner;
                kotlin.jvm.internal.Ref.BooleanRef enabledRef2 = (kotlin.jvm.internal.Ref.BooleanRef) this.enabledRef;
                boolean enabled2 = enabledRef2.element;
                // Same steps as mode 0 except that false is passed; the flag and the switch are
                // again read at click time.
                dorraRen2.applySection(section2, false, Chooser_Container.Companion.autoApplyMode(enabled2, ((Chooser_Container.ChooserViewHolder) this.chooserHolder).getSecondarySwitch()));
                return;
            default:
                // Any mode other than 0 or 1 throws a NullPointerException.
                throw null;
        }
    }
}
