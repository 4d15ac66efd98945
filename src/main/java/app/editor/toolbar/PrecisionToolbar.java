/*
 * Deprecated scene2d table of step buttons shown beside the up panel. setLayout empties the table,
 * sizes it for one of three layouts, places it relative to the up panel's tracked position, clamps
 * it to the camera's screen size, rebuilds the button rows and then fades it in while moving it
 * into place. A press with pointer 0 on any button shows a "+5 mm" or "-5 mm" distance label near
 * the toolbar and forwards the mouse button index to the matching PrecisionListener move method.
 * The mode, upEnabled and sideEnabled fields are read during setLayout and button creation, so
 * they must be set before calling it.
 */
package app.editor.toolbar;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import app.assets.AssetLoader2;
import app.core.Assets;
import app.editor.factory.ScreenSize;
import app.input.ModelTouchController;
import app.render.texture.TextureWrapper;
import shader.defaults.ShaderUtils;

@Deprecated
public class PrecisionToolbar extends Table implements Disposable {
    public final PrecisionListener listener;
    public UpButtonPanel upPanel; 

    public Button forwardButton;   // up (top)
    public Button backwardButton;  // down (bottom)
    public Button leftButton;      // left side
    public Button rightButton;     // right side
    public AssetLoader2 assets;

    public Skin skin;
    public Layout layout;
    /**
     * Static, so it is shared by every instance; each constructor overwrites it with
     * Assets.BUTTON_SIZE before setLayout and computeAnchorX read it.
     */
    public static int buttonSize = 60;
    public boolean alignLeft = true;
    public DistanceLabel distanceLabel;

    /**
     * Set by setLayout: four buttons give three buttons plus 10 each way, the two-button layouts
     * one button wide and two plus 5 tall; with size 60 that is 190 by 190 or 60 by 125.
     */
    public int panelWidth, panelHeight;

    @Override
    public void dispose() {
        upPanel = null;
        skin = null;
        assets = null;
        forwardButton = null;
        backwardButton = null;
        leftButton = null;
        rightButton = null;
        distanceLabel = null;
    }

    public enum Layout {FOUR_BUTTONS, UP_TWO_BUTTONS, SIDE_TWO_BUTTONS}

    /**
     * ROTATE gives the forward and back buttons rotation icons, and the ordinal picks how many
     * rows setLayout shifts the panel; it is null until assigned elsewhere, which setLayout treats
     * as no shift.
     */
    public ModelTouchController.Mode mode;
    public boolean upEnabled;
    public boolean sideEnabled;

    // Constructs the toolbar with the four-button layout
    public PrecisionToolbar(AssetLoader2 assets, Skin uiSkin, PrecisionListener listener, UpButtonPanel upPanel, DistanceLabel distanceLabel) {
        this.assets = assets;
        this.skin = uiSkin;
        this.listener = listener;
        this.upPanel = upPanel;
        this.layout = Layout.FOUR_BUTTONS;
        this.distanceLabel = distanceLabel;

        // The constructor runs setLayout while mode is still null, so the first build uses no row
        // shift and the move icons, then stays hidden until something makes it visible.
        setFillParent(true);
        // Must come before setLayout, which sizes cells and the panel from buttonSize.
        buttonSize = Assets.BUTTON_SIZE;
        setLayout(layout);
        setVisible(false);
    }

    /**
     * Appends rows to a table that setLayout has just reset: forward, an empty row and back
     * stacked in one column, or an empty row followed by left, a gap cell and right. row() returns
     * that row's cell defaults, so the pad, space and size settings are given again on each new
     * row.
     */
    public final void layoutButtons(boolean onlyUpAndDown) {
        defaults().size(buttonSize, buttonSize);
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

        if (onlyUpAndDown) {
            add(forwardButton = createForwardButton());
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            add();
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            add(backwardButton = createBackButton());
            return;
        }

        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
        add();
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
        add(leftButton = createLeftButton());
        add();
        add(rightButton = createRightButton());
    }

    /**
     * Touch is disabled at once so a fading toolbar takes no presses; the animated path only
     * lowers alpha and leaves the actor visible, while the other path hides it outright.
     */
    public void hide(boolean animated) {
        setTouchable(Touchable.disabled);
        if (animated) {
            addAction(Actions.fadeOut(0.3f));
        } else {
            setVisible(false);
        }
    }

    /**
     * Loads counter-clockwise in ROTATE mode and the forward arrow otherwise, using the
     * toolbarbutton style; the loader's result is cast to TextureWrapper, so it must return that
     * type for these descriptors.
     */
    public final Button createForwardButton() {
        TextureWrapper icon = (TextureWrapper)
            assets.load(mode == ModelTouchController.Mode.ROTATE ? ScreenController.counterClockwiseIcon : ScreenController.forwardIcon);
        Image iconImg = new Image(new TextureRegion(icon.descriptor.texture));
        Button btn = new Button(iconImg, skin.get("toolbarbutton", Button.ButtonStyle.class));

        btn.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Only pointer 0 moves the model; any other pointer just checks the button and
                // returns false, so this listener gets no touchUp for that touch.
                if (pointer == 0) {
                    distanceLabel.setText("+5 mm");
                    // The label's x comes from computeAnchorX and its y sits 5 above the toolbar's
                    // vertical middle; y 100 and height 190 give 100 + 95 + 5 = 200.
                    distanceLabel.showAt((int)computeAnchorX(PrecisionToolbar.this), (int)(getY() + getHeight() / 2f + 5));
                    // The mouse button index is what reaches the listener, not the pointer.
                    listener.moveForward(button);
                } else {
                    forwardButton.setChecked(true);
                    return false;
                }
                return true;
            }

            @Override public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Works through the forwardButton field, which setLayout and layoutButtons assign
                // to the button this method returns.
                forwardButton.setChecked(false);
            }
        });
        return btn;
    }

    /**
     * Mirrors the forward button: clockwise icon in ROTATE mode, the backward arrow otherwise, a
     * "-5 mm" label and moveBack.
     */
    public final Button createBackButton() {
        TextureWrapper icon = (TextureWrapper)
            assets.load(mode == ModelTouchController.Mode.ROTATE ? ScreenController.clockwiseIcon : ScreenController.backwardIcon);
        Image iconImg = new Image(new TextureRegion(icon.descriptor.texture));
        Button btn = new Button(iconImg, skin.get("toolbarbutton", Button.ButtonStyle.class));
        btn.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    distanceLabel.setText("-5 mm");
                    distanceLabel.showAt((int)computeAnchorX(PrecisionToolbar.this), (int)(getY() + getHeight() / 2f + 5));
                    listener.moveBack(button);
                } else {
                    backwardButton.setChecked(true);
                    return false;
                }
                return true;
            }

            @Override public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                backwardButton.setChecked(false);
            }
        });
        return btn;
    }

    /**
     * Uses the left arrow whatever the mode, and shows "-5 mm" before calling moveLeft.
     */
    public final Button createLeftButton() {
        TextureWrapper icon = (TextureWrapper)
            assets.load(ScreenController.leftIcon);
        Image iconImg = new Image(new TextureRegion(icon.descriptor.texture));
        Button btn = new Button(iconImg, skin.get("toolbarbutton", Button.ButtonStyle.class));
        btn.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    distanceLabel.setText("-5 mm");
                    distanceLabel.showAt((int)computeAnchorX(PrecisionToolbar.this), (int)(getY() + getHeight() / 2f + 5));
                    listener.moveLeft(button);
                } else {
                    leftButton.setChecked(true);
                    return false;
                }
                return true;
            }

            @Override public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                leftButton.setChecked(false);
            }
        });
        return btn;
    }

    /**
     * Uses the right arrow whatever the mode, and shows "+5 mm" before calling moveRight.
     */
    public final Button createRightButton() {
        TextureWrapper icon = (TextureWrapper)
            assets.load(ScreenController.rightIcon);
        Image iconImg = new Image(new TextureRegion(icon.descriptor.texture));
        Button btn = new Button(iconImg, skin.get("toolbarbutton", Button.ButtonStyle.class));
        btn.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    distanceLabel.setText("+5 mm");
                    distanceLabel.showAt((int)computeAnchorX(PrecisionToolbar.this), (int)(getY() + getHeight() / 2f + 5));
                    listener.moveRight(button);
                } else {
                    rightButton.setChecked(true);
                    return false;
                }
                return true;
            }

            @Override public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                rightButton.setChecked(false);
            }
        });
        return btn;
    }

    /**
     * reset removes every cell and child and restores the table defaults, so each call has to
     * rebuild all rows and alignment from scratch.
     */
    public void setLayout(Layout newLayout) {
        reset();
        this.layout = newLayout;

        if (layout == Layout.FOUR_BUTTONS) {
            panelWidth = buttonSize * 3 + 10;
            panelHeight = buttonSize * 3 + 10;
        } else {                   // either two‑button layout
            panelWidth = buttonSize;
            panelHeight = buttonSize * 2 + 5;
        }
        

        // Number of button rows to shift the panel up by, depending on the mode
        int visible = 0;
        if (mode != null) {
            // Ordinal 1 counts one row for each of upEnabled and sideEnabled, ordinal 2 counts
            // only upEnabled, and any other ordinal leaves zero.
            switch (mode.ordinal()) {
            case 1:
                visible = (upEnabled ? 1 : 0) + (sideEnabled ? 1 : 0);
                break;
            case 2:
                visible = (upEnabled ? 1 : 0);
                break;
            default:
                break;
            }
        }
        final int offset = 5;
        
        // One button plus the 5 spacing; with size 60 a gap is 65, so a two-button panel starts
        // 130 right of the up panel, and two counted rows change its y by 130.
        float gap = buttonSize + offset;

        // initial position data
        ScreenSize cam = (ScreenSize) ShaderUtils.getCamera();
        float viewportWidth = cam.getWidth();
        float viewportHeight = cam.getHeight();

        // The up panel's overridden setters keep this vector equal to its last x and y, so the
        // toolbar follows wherever showAt put the panel.
        Vector2 btnPos = upPanel.position;

        // Initial position
        Vector2 newPosition = (layout == Layout.FOUR_BUTTONS)
            ? new Vector2(btnPos.x + buttonSize + offset, btnPos.y)
            : new Vector2(btnPos.x + gap * 2, btnPos.y - visible * gap);

        // Integer division before widening: size 60 gives 30, and an odd 61 also gives 30.
        float margin = buttonSize / 2;

        // Horizontal bounds
        if (newPosition.x < margin) {
            newPosition.x = margin;
            alignLeft = true;
        } else if (newPosition.x > viewportWidth - (layout == Layout.FOUR_BUTTONS ? panelWidth : panelWidth + buttonSize)) {
            // Past the right threshold the toolbar moves to the up panel's left side and right
            // alignment is set. With width 1080, size 60 and the four-button layout the threshold
            // is 1080 - 190 = 890, so an up panel at x 850 (target 915) flips.
            newPosition.x = btnPos.x - getWidth() - ((layout == Layout.FOUR_BUTTONS) ? offset : panelWidth + offset);
            alignLeft = false;
        } else {
            alignLeft = true;
        }

        // Vertical bounds
        if (newPosition.y > -buttonSize / 2) {
            // Y stays at or below -buttonSize/2 (-30 for size 60) and no lower than panelHeight -
            // viewportHeight - margin, e.g. 190 - 1920 - 30 = -1760 for the four-button panel.
            newPosition.y = -buttonSize / 2;
        } else if (newPosition.y < panelHeight - viewportHeight - margin) {
            newPosition.y = panelHeight - viewportHeight - margin;
        }

        // Align to the side first
        if (alignLeft) {
            // Left alignment starts the table at the up panel's actor x; the clamped newPosition.x
            // is only the target of the move action at the end.
            left().top();
            setX(upPanel.getX());
        } else {
            right().top();
            // The toolbar's right edge lands at the up panel's x plus the panel's min width.
            setX(upPanel.getX() - getWidth() + upPanel.getMinWidth());
        }
        setY(newPosition.y);

        // Build layout

        switch (layout) {
        case FOUR_BUTTONS:
            
            defaults().size(buttonSize, buttonSize);
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

            // Grid three columns wide: forward in the middle of the top row, left and right around
            // an empty centre, back in the middle of the bottom row. Forward and back are
            // recreated each time so their icons follow the current mode, while left and right are
            // reused once created.
            add(); add(forwardButton = createForwardButton()); 
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            if (leftButton == null) leftButton  = createLeftButton();
            add(leftButton);
            add();
            if (rightButton == null) rightButton = createRightButton();
            add(rightButton);
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            add(); add(backwardButton = createBackButton());
            break;

        case UP_TWO_BUTTONS:
            layoutButtons(true);        // vertical (up/down)
            break;

        case SIDE_TWO_BUTTONS:
            layoutButtons(false);       // horizontal (left/right)
            break;
        }

        // Touch is enabled again after any hide; the fade-in and the move both take 0.3 s, so the
        // toolbar glides from the x and y set above to newPosition.
        setTouchable(Touchable.enabled);
        addAction(Actions.parallel(
            Actions.fadeIn(0.3f),
            Actions.moveTo(newPosition.x, newPosition.y, 0.3f)
        ));
    }

    /**
     * Gives the x at which the distance label appears. Four buttons, left-aligned: the toolbar x
     * plus one button, so x 100 with size 60 gives 160; right-aligned, it also adds one button and
     * the toolbar width, then subtracts both tables' min widths. The two-button layouts use the
     * toolbar x, or x plus width minus the up panel's min width.
     */
    public static int computeAnchorX(PrecisionToolbar pt) {
        if (pt.layout == Layout.FOUR_BUTTONS) {
            float x = pt.alignLeft ?
                           pt.getX() :
                           pt.getX() + buttonSize + pt.getWidth() - pt.upPanel.getMinWidth() - pt.getMinWidth();
            return (int)(x + buttonSize);
        } else {
            return (int)(pt.alignLeft ?
                           pt.getX() :
                           pt.getX() + pt.getWidth() - pt.upPanel.getMinWidth());
        }
    }


}
