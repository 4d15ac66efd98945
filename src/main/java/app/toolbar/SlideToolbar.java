/*
 * Puts a menu button in the top-right corner and animates EditToolbar horizontally. The
 * constructor registers ToolbarTweenAccessor for EditToolbar and at once slides the toolbar in;
 * ToolbarToggleListener then alternates between slideIn and a slide back to the right edge,
 * choosing by the hidden flag. Tweens run on tweenManager and advance only when its update is
 * called.
 */
package app.toolbar;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.editor.factory.ScreenSize;
import app.render.texture.TextureWrapper;
import shader.defaults.ShaderUtils;
import app.view.overlay.EditorIcons;
import app.assets.AssetLoader2;

/**
 * Class for the toolbar that slide from the right of the screen
 */
public class SlideToolbar extends Table {

    public AssetLoader2 context;
    public Skin skin;

    public EditToolbar editToolbar;
    public Button toggleButton;

    public TweenManager tweenManager;

    /**
     * True after slideIn brings the toolbar to x = 0, false after ToolbarToggleListener sends it
     * off screen.
     */
    public boolean hidden;

    public SlideToolbar(AssetLoader2 context, Skin skin, EditToolbar editToolbar){
        this.context = context;
        this.skin = skin;

        this.editToolbar = editToolbar;

        int screenWidth = (int) ((ScreenSize) ShaderUtils.getCamera()).getHeight();
        int buttonSize = screenWidth / 10;

        setFillParent(true);

        right().top();
        this.row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

        // --------------- TOGGLE BUTTON -----------------//
        Texture menuIcon = ((TextureWrapper) this.context.load(EditorIcons.menuIcon)).descriptor.texture;
        Image menuIconImage = new Image(new TextureRegion(menuIcon));
        this.toggleButton = new Button(menuIconImage, this.skin.get("toolbarbutton", Button.ButtonStyle.class));
        this.toggleButton.addListener(new ToolbarToggleListener(this, 0));
        this.add(this.toggleButton);

        // --------------- MOVE TWEEN -----------------//
        ToolbarTweenAccessor accessor = new ToolbarTweenAccessor();
        // The registration is global in the tween engine, so every Tween on an EditToolbar uses
        // this accessor.
        Tween.registerAccessor(EditToolbar.class, accessor);

        this.tweenManager = new TweenManager();

        this.hidden = false;
        this.slideIn();
    }

    /**
     * Slide the toolbar onto the screen
     */
    public final void slideIn(){
        // Tween type 1 moves X and Y together over half a second; the target (0, 0) cancels the
        // width offset EditToolbar sets at construction.
        Tween tween = Tween.to(editToolbar, 1, 0.5f);
        float[] targetValues = tween.getTargetValues();
        targetValues[0] = 0;
        targetValues[1] = 0;
        tween.start(tweenManager);

        this.hidden = true;
    }

}
