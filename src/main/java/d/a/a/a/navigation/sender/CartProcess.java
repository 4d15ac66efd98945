/*
 * Drives a cart sending process as a fixed sequence of steps. start picks one shared step array
 * from the output type, resets the index and returns the first step. Each nextStep call then
 * advances through that array and returns END once it runs out. The constructor derives
 * per-placement key strings, and the other state sits in public fields.
 */
package d.a.a.a.navigation.sender;

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

import app.common.function.Action;
import app.project.capture.ProjectOutputType;
import app.controller.NavigationScreen;

public class CartProcess {

  /**
   * The step arrays are shared static instances; start stores a reference to one, not a copy.
   */
  static public final CartProcessStep[] connectorSteps = new CartProcessStep[] {
      CartProcessStep.CONNECTOR, CartProcessStep.CONNECTOR_RESULT_URL
  };

  static public final CartProcessStep[] sendMailSteps = new CartProcessStep[] {CartProcessStep.SEND_MAIL};

  static public final CartProcessStep[] printSteps= new CartProcessStep[] {CartProcessStep.PRINT_MAIL};

  static public final CartProcessStep[] quoteSteps = new CartProcessStep[] {
      CartProcessStep.QUOTE_FORM, CartProcessStep.SEND_MAIL
  };

  static public final CartProcessStep[] webviewGetSteps = new CartProcessStep[] {
      CartProcessStep.SEND_TO_WEBVIEW_GET
  };

  static public final CartProcessStep[] webviewCartSteps = new CartProcessStep[] {
      CartProcessStep.SEND_TO_WEBVIEW_CART
  };

  static public final CartProcessStep[] spiSteps = new CartProcessStep[] {
      CartProcessStep.QUOTE_FORM, CartProcessStep.SPI_CONNECTOR, CartProcessStep.SPI_OPENING
  };

  public CartProcess (NavigationScreen.ScreenPlacement placement) {
    // Each key is the placement's string form followed by a fixed suffix, so placements with
    // different string forms get distinct keys.
    this.stepKey = placement + "CartProcessManagerStep";
    this.cartEmptyingKey = placement + "CartProcessManagerCartEmptying";
    this.emailKey = placement + "CartProcessManagerEmail";
    this.formResultKey = placement + "CartProcessManagerFormResult";
    this.quoteIdentifiedKey = placement + "CartProcessManagerQuoteIdentified";
  }

  public CartProcessStep nextStep () {
    // Must follow start, since currentSteps is null until then. With quoteSteps, start returns
    // QUOTE_FORM at index 0. The first call then returns SEND_MAIL at index 1. The second finds
    // index 2 out of range, resets the index to 0 and returns END.
    this.stepIndex++;
    if (this.currentSteps.length > this.stepIndex) {
      return this.currentSteps[this.stepIndex];
    }
    this.stepIndex = 0;
    return CartProcessStep.END;
  }

  public CartProcessStep start(ProjectOutputType version, Action update, Action dialog) {
    // The step sequence is chosen by the output type
    switch (version) {
      case QUOTE_FORM:
      case QUOTE_FORM_WITH_PDF:
        this.currentSteps = quoteSteps;
        break;
      case MAIL:
      case MAIL_WITH_PDF:
        this.currentSteps = sendMailSteps;
        break;
      case PRINT:
        this.currentSteps = printSteps;
        break;
      case WEBVIEW_JS_CART:
      case WEBVIEW_JS_FORM:
      case WEBVIEW_JS_FORM_WITH_PHOTO:
        this.currentSteps = webviewCartSteps;
        break;
      case CONNECTOR:
        this.currentSteps = connectorSteps;
        break;
      case SPI_FORM:
        this.currentSteps = spiSteps;
        break;
      case WEBVIEW_URL_PARAMETERS_FORM:
        this.currentSteps = webviewGetSteps;
        break;
      // Any other output type aborts before any field changes. A null version throws
      // NullPointerException at the switch instead.
      default:
        throw new IllegalArgumentException("Unsuported sender version : " + version.name());
    }
    this.stepIndex = 0;
    this.state = update;
    this.extra = dialog;
    return this.currentSteps[0];
  }

  public int stepIndex;
  public Action state;
  public Action extra;
  public CartProcessStep[] currentSteps;
  public final String stepKey;
  public final String cartEmptyingKey;
  public final String emailKey;
  public final String formResultKey;
  public final String quoteIdentifiedKey;
  public SenderFormResult formResult;
  public String label;
  public boolean pending;
  public String senderUrl;

  public enum CartProcessStep {
    CONNECTOR,
    CONNECTOR_RESULT_URL,
    END,
    PASSWORD_POPUP,
    PRINT_MAIL,
    QUOTE_FORM,
    SEND_MAIL,
    SEND_TO_WEBVIEW_GET,
    SEND_TO_WEBVIEW_CART,
    SPI_CONNECTOR,
    SPI_OPENING,
  }
}
