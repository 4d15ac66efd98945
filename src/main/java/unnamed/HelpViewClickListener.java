/*
 * Handles clicks for two unrelated uses, chosen by mode: dismissing a help showcase, or starting
 * an email to an address. In mode 0 the owner is a Showcase. The click first records the
 * showcase's key as displayed, then animates the showcase away and hides it when the animation
 * carrying the end callback finishes. In mode 1 the owner is the recipient address as a String.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.talrerel.osmose.android.TalrerelApplication;

import app.catalog.actions.AnimationBuilder;
import app.catalog.actions.AnimationType;
import app.catalog.actions.EmailIntentHelper;
import app.parameters.AppParameters;
import app.showcase.HideAction;
import app.showcase.Showcase;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class HelpViewClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * A Showcase in mode 0 and a String address in mode 1; a mismatch makes the cast fail on
     * click.
     */
    public final Object owner;

    public HelpViewClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Showcase showcase;
        switch (this.mode) {
            case 0:
                showcase = (Showcase) this.owner;
                Objects.requireNonNull(showcase);
                Context context = showcase.getLayout().getContext();
                Intrinsics.checkNotNullExpressionValue(context, "helpView.context");
                // The key is recorded before any animation runs, so the showcase counts as seen
                // even if hiding never completes.
                AppParameters.setScreenDisplayed(context, showcase.getKey());
                HideAction hideAction = new HideAction(showcase);
                if (TalrerelApplication.newUiEnabled) {
                    AnimationBuilder animationBuilder;
                    // The content slides down while the background fades, both over 300 ms and
                    // started together. Only the background animation ends in hideAction, so
                    // hiding waits for the fade.
                    View target = showcase.getContentWrapper();
                    if (target == null) {
                        target = showcase.getContent();
                    }
                    AnimationType animation = AnimationType.TO_THE_BOTTOM;
                    Intrinsics.checkNotNullParameter(target, "target");
                    Intrinsics.checkNotNullParameter(animation, "animation");
                    animationBuilder = new AnimationBuilder(target, animation, null);
                    animationBuilder.setInterpolator(new AccelerateInterpolator());
                    animationBuilder.setDuration(300L);
                    animationBuilder.start();
                    View target2 = showcase.getBackground();
                    AnimationType animation2 = AnimationType.ALPHA_OUT;
                    Intrinsics.checkNotNullParameter(target2, "target");
                    Intrinsics.checkNotNullParameter(animation2, "animation");
                    animationBuilder = new AnimationBuilder(target2, animation2, null);
                    animationBuilder.setDuration(300L);
                    animationBuilder.onEnd(hideAction);
                    animationBuilder.start();
                    return;
                }
                // Older UI path: a single fade of the whole layout, with no duration set here,
                // followed by the hide.
                View target3 = showcase.getLayout();
                AnimationType animation3 = AnimationType.ALPHA_OUT;
                Intrinsics.checkNotNullParameter(target3, "target");
                Intrinsics.checkNotNullParameter(animation3, "animation");
                AnimationBuilder animationBuilder2 = new AnimationBuilder(target3, animation3, null);
                animationBuilder2.onEnd(hideAction);
                animationBuilder2.start();
                return;
            case 1:
                EmailIntentHelper emailIntentHelper = EmailIntentHelper.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(view, "view");
                // The context comes from the clicked view, not from the owner, which in this mode
                // is only the address.
                Context context2 = view.getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "view.context");
                // Only the recipient is given; every other argument keeps its default (null).
                emailIntentHelper.sendEmail(context2, null, null, (String) this.owner, null, null, null, null);
                return;
            default:
                throw null;
        }
    }
}
