/*
 * Shows a floating toolbar of up to four buttons (delete, replace, shade, rotate) beside the
 * selected item in the POI editor. Callers set the ButtonFlags, then call layoutMenu, which
 * rebuilds the table cells in the shape given by the editor's toolbar mode and fades the menu in,
 * or hides it when no flag is set. setPosition then keeps the menu inside the bounds rectangle,
 * shifted by the offsets that the arc layout leaves behind. Each button's listener holds this menu
 * and calls setMode, so mode and the buttons' checked state change together.
 */
package app.editor.toolbar;

import app.core.Assets;
import app.ui.poi.PoiController;
import app.assets.descriptors.SourcedDescriptor;
import gfx.model.Vector4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class AccessoryMenu extends Table {

  public static final SourcedDescriptor ICON_REPLACE = Assets.icon("acc_replace.png");
  public static final SourcedDescriptor ICON_COLOR = Assets.icon("acc_color.png");
  public static final SourcedDescriptor ICON_ROTATE = Assets.icon("acc_rotate.png");
  public static final SourcedDescriptor ICON_DELETE = Assets.icon("acc_delete.png");
  public static final SourcedDescriptor ICON_REPLACE_SELECTED =
      Assets.icon("acc_replace_selected.png");
  public static final SourcedDescriptor ICON_ROTATE_SELECTED =
      Assets.icon("acc_rotate_selected.png");
  public static final SourcedDescriptor ICON_COLOR_SELECTED =
      Assets.icon("acc_color_selected.png");
  public static final SourcedDescriptor ICON_DELETE_SELECTED =
      Assets.icon("acc_delete_selected.png");

  public final Vector2 position;
  public final Skin skin;
  public final PoiController editor;
  /**
   * Read by setPosition: x and y are the lower-left limits, z is compared as an absolute right
   * edge, and w is added to y as a height.
   */
  public final Vector4 bounds;
  public Button rotateButton;
  public Button colorButton;
  public Button replaceButton;
  public Button deleteButton;
  /**
   * Replaced by Assets.BUTTON_SIZE in the constructor; the width, height, arc radius and clamping
   * margins all derive from it.
   */
  public int buttonSize = 60;
  public Mode mode;
  /**
   * Shift applied in setPosition; only the CIRCLE_ARC layout sets it to a nonzero value, and
   * layoutButtons resets it to zero.
   */
  public float offsetX, offsetY;
  /**
   * Owned by the menu and final; setFlags copies values into it, so a caller's ButtonFlags object
   * is never kept.
   */
  public final ButtonFlags flags;

  public AccessoryMenu(Skin skin, PoiController editor, Vector4 bounds) {
    this.skin = skin;
    this.editor = editor;
    this.bounds = bounds;
    this.position = new Vector2();
    // Starts hidden and in FREE mode; layoutMenu makes it visible once some flag is set.
    setVisible(false);
    mode = Mode.FREE;
    flags = new ButtonFlags();
    deleteButton = new Button(skin, "buttonDeleteSel");
    deleteButton.setName("delete");
    deleteButton.addListener(new DeleteListener(this));
    replaceButton = new Button(skin, "buttonReplaceSel");
    replaceButton.setName("replace");
    replaceButton.addListener(new ReplaceListener(this));
    colorButton = new Button(skin, "buttonColorSel");
    colorButton.setName("color");
    colorButton.addListener(new ShadeListener(this));
    rotateButton = new Button(skin, "buttonRotateAccSel");
    rotateButton.setName("rotate");
    rotateButton.addListener(new RotateListener(this));
    // Overrides the initial 60 before any layout uses buttonSize.
    buttonSize = Assets.BUTTON_SIZE;

    setOriginX(0.f);
    setOriginY(0.f);
    setX(0.f);
    setY(0.f);
  }

  // Left padding that places the item at itemIndex on a circular arc of radius mainSize
  public final float computeOffset(float mainSize, float itemIndex, int itemCount) {
    // The arc's centre is at height mainSize - itemIndex * buttonSize / itemCount, and the result
    // is the horizontal chord distance minus one button. With buttonSize 60, mainSize 300 and
    // itemCount 5, index 1 gives sqrt(90000 - 288²) - 60 = 84 - 60 = 24, and index 2 gives about
    // 117.6 - 60 = 57.6.
    return (float)
            Math.sqrt(
                (float) mainSize * mainSize
                    - (mainSize - itemIndex * buttonSize / itemCount)
                        * (mainSize - buttonSize * itemIndex / itemCount))
        - buttonSize;
  }

  /**
   * Cells are added in a fixed order (delete, replace, shade, rotate). In vertical mode row() is
   * called only when a later button follows, so no empty trailing row is left.
   */
  public final void layoutButtons(int buttonCount, boolean vertical) {
    offsetX = 0.f;
    offsetY = 0.f;
    // A vertical layout is one button wide and count buttons tall; a horizontal one is the
    // reverse.
    setSize(
        vertical ? buttonSize : buttonSize * buttonCount,
        vertical ? buttonCount * buttonSize : buttonSize);
    if (flags.hasDelete) {
      add(deleteButton);
      if (vertical && (flags.hasRotate || flags.hasShade || flags.hasReplace)) {
        row();
      }
    }
    if (flags.hasReplace) {
      add(replaceButton);
      if (vertical && (flags.hasRotate || flags.hasShade)) {
        row();
      }
    }
    if (flags.hasShade) {
      add(colorButton);
      if (vertical && flags.hasRotate) {
        row();
      }
    }
    if (flags.hasRotate) {
      add(rotateButton);
    }
  }

  public void hide(boolean fade) {
    // Touch is disabled at once in both cases, so a menu that is still fading out takes no input;
    // layoutMenu enables it again.
    setTouchable(Touchable.disabled);
    if (fade) {
      addAction(Actions.fadeOut(0.3f));
    } else {
      setVisible(false);
    }
  }

  public boolean hasVisibleButtons() {
    // Replace or shade alone does not count here, unlike the check inside layoutMenu, which
    // accepts any single flag.
    return flags.hasDelete || flags.hasRotate || (flags.hasReplace && flags.hasShade);
  }

  /**
   * Sets the mode of the menu, and updates off-mode buttons accordingly
   *
   * @param mode chosen mode
   */
  public void setMode(Mode mode) {
    this.mode = mode;
    deleteButton.setChecked(mode.isDelete);
    replaceButton.setChecked(this.mode.isReplace);
    colorButton.setChecked(this.mode.isShade);
    // No mode marks rotate, so every mode change unchecks it; RotateListener checks it only for
    // the length of a press.
    rotateButton.setChecked(false);
  }

  /**
   * Sets the buttons flags of the accessory menu
   *
   * @param flags new flags to use
   */
  public void setFlags(ButtonFlags flags) {
    this.flags.hasDelete = flags.hasDelete;
    this.flags.hasReplace = flags.hasReplace;
    this.flags.hasShade = flags.hasShade;
    this.flags.hasRotate = flags.hasRotate;
  }

  /** Re-Lays out the buttons of the accessory menu, depending on various states/flags. */
  public void layoutMenu() {
    final float x = position.x;
    final float y = position.y;
    boolean hasVisibleButtons =
        flags.hasDelete || flags.hasReplace || flags.hasShade || flags.hasRotate;
    if (hasVisibleButtons) {
      /*
        Then, depending on the toolbar mode we lay out the buttons in different ways.
      */
      setTouchable(Touchable.childrenOnly);
      // Clears the cells from the previous layout; without it each call would append a second set
      // of buttons.
      reset();
      left().top();
      int count =
          (flags.hasDelete ? 1 : 0)
              + (flags.hasReplace ? 1 : 0)
              + (flags.hasShade ? 1 : 0)
              + (flags.hasRotate ? 1 : 0);
      // ONLY_DELETE uses the same vertical layout, with a count built from all four flags.
      switch (editor.getToolbarMode(null)) {
        case VERTICAL:
          layoutButtons(count, true);
          break;
        case HORIZONTAL:
          layoutButtons(count, false);
          break;
        case CIRCLE_ARC:
          // With buttonSize 60 and four buttons, the menu is a 300 by 300 square and the arc
          // radius is 300.
          setSize(buttonSize * (count + 1), buttonSize * (count + 1));
          final float r = buttonSize * (count + 1);
          // Because r is buttonSize * (count + 1), r / (count + 1) equals buttonSize, so this
          // bottom padding comes out as 0.
          float offA = r / (count + 1) - buttonSize;
          float offB = computeOffset(r, 1, count + 1);
          // Index of the row being placed: each button that is followed by another moves to the
          // next row and gets a new left padding from computeOffset for that index.
          float i = 1;
          if (flags.hasDelete) {
            add(deleteButton).left().pad(2, offB, offA, 0);
            if (flags.hasRotate || flags.hasShade || flags.hasReplace) {
              row();
              i = 2;
              offB = computeOffset(r, 2, count + 1);
            }
          }
          if (flags.hasReplace) {
            add(replaceButton).left().pad(2, offB, offA, 0);
            if (flags.hasRotate || flags.hasShade) {
              row();
              i += 1;
              offB = computeOffset(r, i, count + 1);
            }
          }
          if (flags.hasShade) {
            add(colorButton).left().pad(2, offB, offA, 0);
            if (flags.hasRotate) {
              row();
              i += 1;
              offB = computeOffset(r, i, count + 1);
            }
          }
          if (flags.hasRotate) {
            add(rotateButton).left().pad(2, offB, 0, 0);
          }
          // Uses the last row's left padding. With a padding of 24, the menu shifts 12 left and 36
          // down before clamping.
          offsetX = (-offB) * 0.5f;
          offsetY = (-offB) * 1.5f;
          break;
        case ONLY_DELETE:
          layoutButtons(count, true);
          break;
      }
      if (!isVisible()) {
        setVisible(true);
      }
      // Runs after any earlier fadeOut from hide(true), bringing alpha back to full.
      addAction(Actions.fadeIn(0.3f));
    } else {
      hide(false);
    }
  }

  // Keeps the menu inside the bounds; the lower limits are compared with an integer half button
  @Override
  public void setPosition(float x, float y) {
    // The layout offset is added before clamping, so the final position always lies within the
    // limits.
    x += offsetX;
    if (x < buttonSize / 2 + bounds.x) {
      x = buttonSize / 2f + bounds.x;
    } else if (x > bounds.z - (getMinWidth() + buttonSize)) {
      // The upper limit keeps the table's minimum width plus one more button of margin from the
      // right edge.
      x = bounds.z - (getMinWidth() + buttonSize);
    }
    y += offsetY;
    // If the lower limit is hit, the upper limit is not checked; on bounds too small for the menu,
    // the lower limit wins.
    if (y < (buttonSize / 2 + bounds.y)) {
      y = buttonSize / 2 + bounds.y;
    } else if (y > (bounds.w + bounds.y) - (getMinHeight() + buttonSize)) {
      y = (bounds.w + bounds.y) - (getMinHeight() + buttonSize);
    }
    super.setPosition(x, y);
  }

  /** Button mode for the menu. */
  public enum Mode {
    /**
     * At most one flag is true in each constant; setMode copies them onto the delete, replace and
     * shade buttons.
     */
    DELETE(true, false, false),
    REPLACE(false, true, false),
    SHADE(false, false, true),
    FREE(false, false, false);
    public boolean isDelete, isReplace, isShade;

    Mode(boolean isDelete, boolean isReplace, boolean isShade) {
      this.isDelete = isDelete;
      this.isReplace = isReplace;
      this.isShade = isShade;
    }
  }

  /** Flags used to lay out the buttons. */
  public static class ButtonFlags {
    /**
     * Each flag that is set adds one button to the layout, in the order declared here.
     */
    public boolean hasDelete;
    public boolean hasReplace;
    public boolean hasShade;
    public boolean hasRotate;
    public boolean hasFree;
  }
}
