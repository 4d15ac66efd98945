/*
 * Drives the first step of a RatingDialog: mode 0 answers yes to the rating question and mode 1
 * answers no. Each branch reports its answer to the API client, calls beginTransition and replaces
 * the message and button texts. It then rebinds the positive, negative and later buttons, so the
 * next click on the same dialog goes to the handlers for the following step. The accept path hides
 * the choices container and wires RatingActionListener handlers. The decline path shows the
 * choices and sends the positive button to a BadRatingClickListener for the same dialog.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import app.controller2.AppController;
import app.view.ActionListener.Action;
import app.quote.sender.BadRatingClickListener;
import app.quote.sender.RatingDialog;

import com.talrerel.osmose.android.jcbordelet.R;

public final class RatingDialogClickListener implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public RatingDialogClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        AppController controller = AppController.instance;
        Action action = Action.RATING_TEST_DECLINE;
        AppController.getApiClient().onAction(action);
        RatingDialog dialog = (RatingDialog) this.target;
        int defaultValue = RatingDialog.DEFAULT_VALUE;
        dialog.beginTransition();
        dialog.setMessage(R.string.sentence_rating_cause_title);
        dialog.setPositiveText(R.string.send);
        dialog.setNegativeText(R.string.close);
        dialog.setLaterText(R.string.next_time);
        // Only the decline path clears the close text; the accept path leaves whatever close text
        // was already set.
        dialog.setCloseText(null);
        View content = dialog.getChoicesContainer();
        if (content != null) {
          content.setVisibility(View.VISIBLE);
        }

        Button positiveButton = dialog.getPositiveButton();
        // A button the dialog does not hold is skipped, and the other buttons are still rebound.
        if (positiveButton != null) {
          positiveButton.setOnClickListener(new BadRatingClickListener(dialog));
        }

        Button negativeButton = dialog.getNegativeButton();
        if (negativeButton != null) {
          negativeButton.setOnClickListener(RatingClickListener.declineClick);
        }

        Button laterButton = dialog.getLaterButton();
        if (laterButton != null) {
          laterButton.setOnClickListener(RatingClickListener.laterClick);
        }

        return;
      }

      throw null;
    }

    AppController controller = AppController.instance;
    Action action = Action.RATING_TEST_ACCEPT;
    AppController.getApiClient().onAction(action);
    RatingDialog dialog = (RatingDialog)this.target;
    int defaultValue = RatingDialog.DEFAULT_VALUE;
    dialog.beginTransition();
    dialog.setMessage(R.string.sentence_rating_real);
    dialog.setPositiveText(R.string.yes);
    dialog.setNegativeText(R.string.no);
    dialog.setLaterText(R.string.next_time);
    View content = dialog.getChoicesContainer();
    if (content != null) {
      // GONE rather than INVISIBLE, so the hidden choices take no layout space.
      content.setVisibility(View.GONE);
    }

    Button positiveButton = dialog.getPositiveButton();
    if (positiveButton != null) {
      positiveButton.setOnClickListener(RatingActionListener.acceptAction);
    }

    Button negativeButton = dialog.getNegativeButton();
    if (negativeButton != null) {
      negativeButton.setOnClickListener(RatingActionListener.declineAction);
    }

    Button laterButton = dialog.getLaterButton();
    if (laterButton != null) {
      laterButton.setOnClickListener(RatingActionListener.laterAction);
    }

  }
}
