/*
 * Builds and runs a scene2d stage that holds an edit toolbar and a sliding toolbar controller over
 * the editor view, hooked into a shared input multiplexer. Everything depends on active: if it is
 * false at init, the stage is never built and update2 and dispose3 do nothing. So it must be set
 * before init and must not be switched on afterwards. init builds the skin, stage and toolbars,
 * update2 advances the controller's tweens and the stage's actions, and dispose3 draws the stage.
 */
package app.ui.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.assets.descriptors.SourcedDescriptor;
import app.editor.controller.ViewLifecycle;
import app.editor.toolbar.AccessoryMenu;
import app.editor.toolbar.ScreenController;
import app.render.texture.TextureWrapper;
import scene.model.asset.ModelAssetManager;
import app.toolbar.EditToolbar;
import app.toolbar.SlideToolbar;
import app.ui.editor.EditorScene;

public class ToolbarOverlay implements ViewLifecycle {
    public Stage stage;
    /**
     * Gates every stage operation; init, update2 and dispose3 each check it.
     */
    public boolean active;
    public Skin skin;
    public final InputMultiplexer inputMultiplexer;
    public SlideToolbar controller;

    public ToolbarOverlay(InputMultiplexer inputMultiplexer) {
        this.inputMultiplexer = inputMultiplexer;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void hide2() {
    }

    @Override
    public void init() {
        if (this.active) {
            this.skin = createSkin();
            this.stage = new Stage();
            // Index 0 puts the stage ahead of processors already in the multiplexer, so toolbar
            // widgets get touches before the rest of the editor input.
            this.inputMultiplexer.addProcessor(0, this.stage);
            EditToolbar toolbar = new EditToolbar(EditorScene.getInputSystem(), this.skin);
            // The slide toolbar receives the edit toolbar and the same skin, so both draw with the
            // styles from createSkin.
            this.controller = new SlideToolbar(EditorScene.getInputSystem(), this.skin, toolbar);
            this.stage.addActor(toolbar);
            this.stage.addActor(this.controller);
            // The edit toolbar draws with a transform so it can be scaled or rotated together with
            // its children; the controller draws without one.
            toolbar.setTransform(true);
            this.controller.setTransform(false);
        }
    }

    @Override
    public void update2() {
        if (this.active) {
            // Tweens advance by the raw frame time, but stage actions get at most about a
            // thirtieth of a second: a 0.1 second frame still moves tweens 0.1 but actions only
            // 0.0333.
            this.controller.tweenManager.update(Gdx.graphics.getDeltaTime());
            this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335f));
        }
    }

    @Override
    public void dispose3() {
        if (this.active) {
            // Draws the stage; nothing is released here.
            this.stage.draw();
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Builds a new Skin on each call, holding a white texture for tinted drawables, a default
     * label style and button styles that widgets fetch by key. The editor's input system must be
     * an InternalModelAssetManager and must load the icon descriptors as TextureWrapper instances,
     * since both are cast without checks.
     */
    public static Skin createSkin() {
        Skin skin = new Skin();
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        // A 1x1 white texture lets newDrawable produce flat rectangles in any tint; the pixmap can
        // be disposed once the texture has been created from it.
        skin.add("white", new Texture(pixmap));
        pixmap.dispose();
        ModelAssetManager.InternalModelAssetManager inputSystem = (ModelAssetManager.InternalModelAssetManager) EditorScene.getInputSystem();
        // The font path is resolved through the asset manager before it is opened as an internal
        // file.
        FreeTypeFontGenerator freeTypeFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(inputSystem.resolvePath("fonts/Montserrat-Regular.ttf")));
        // The font is generated with default parameters; the generator is disposed right after,
        // while the generated font stays in the skin.
        skin.add("default", new Label.LabelStyle(freeTypeFontGenerator.generateFont(new FreeTypeFontGenerator.FreeTypeFontParameter()), Color.WHITE));
        freeTypeFontGenerator.dispose();
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // Plain toolbar background: invisible when pressed, a faint light overlay on hover, and
        // semi-opaque mid grey at rest.
        buttonStyle.down = skin.newDrawable("white", Color.CLEAR);
        buttonStyle.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
        buttonStyle.up = skin.newDrawable("white", new Color(0.5f, 0.5f, 0.5f, 0.8f));
        skin.add("toolbar", buttonStyle);
        Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
        // Toolbar buttons add a checked state, so a toggled button keeps a distinct tint after
        // release.
        buttonStyle2.up = skin.newDrawable("white", new Color(0.9f, 0.9f, 0.9f, 0.4f));
        buttonStyle2.down = skin.newDrawable("white", new Color(0.521f, 0.521f, 0.498f, 1.0f));
        buttonStyle2.checked = skin.newDrawable("white", new Color(0.705f, 0.721f, 0.733f, 0.8f));
        buttonStyle2.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, 0.2f));
        skin.add("toolbarbutton", buttonStyle2);
        Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
        // Each icon style from here on shows the normal icon when up and the selected icon for
        // both down and checked, so a toggled icon button looks pressed.
        buttonStyle3.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(ScreenController.moveIcon)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor = ScreenController.moveSelectedIcon;
        buttonStyle3.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor)).descriptor.texture)));
        buttonStyle3.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor)).descriptor.texture)));
        skin.add("buttonMoveSel", buttonStyle3);
        Button.ButtonStyle buttonStyle4 = new Button.ButtonStyle();
        buttonStyle4.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(ScreenController.upIcon)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor2 = ScreenController.upSelectedIcon;
        buttonStyle4.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor2)).descriptor.texture)));
        buttonStyle4.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor2)).descriptor.texture)));
        skin.add("buttonUpSel", buttonStyle4);
        Button.ButtonStyle buttonStyle5 = new Button.ButtonStyle();
        buttonStyle5.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(ScreenController.rotateIcon)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor3 = ScreenController.rotateSelectedIcon;
        buttonStyle5.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor3)).descriptor.texture)));
        buttonStyle5.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor3)).descriptor.texture)));
        skin.add("buttonRotateSel", buttonStyle5);
        Button.ButtonStyle buttonStyle6 = new Button.ButtonStyle();
        // The last four icon styles take their icons from AccessoryMenu instead of
        // ScreenController.
        buttonStyle6.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(AccessoryMenu.ICON_REPLACE)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor4 = AccessoryMenu.ICON_REPLACE_SELECTED;
        buttonStyle6.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor4)).descriptor.texture)));
        buttonStyle6.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor4)).descriptor.texture)));
        skin.add("buttonReplaceSel", buttonStyle6);
        Button.ButtonStyle buttonStyle7 = new Button.ButtonStyle();
        buttonStyle7.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(AccessoryMenu.ICON_DELETE)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor5 = AccessoryMenu.ICON_DELETE_SELECTED;
        buttonStyle7.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor5)).descriptor.texture)));
        buttonStyle7.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor5)).descriptor.texture)));
        skin.add("buttonDeleteSel", buttonStyle7);
        Button.ButtonStyle buttonStyle8 = new Button.ButtonStyle();
        buttonStyle8.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(AccessoryMenu.ICON_COLOR)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor6 = AccessoryMenu.ICON_COLOR_SELECTED;
        buttonStyle8.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor6)).descriptor.texture)));
        buttonStyle8.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor6)).descriptor.texture)));
        skin.add("buttonColorSel", buttonStyle8);
        Button.ButtonStyle buttonStyle9 = new Button.ButtonStyle();
        buttonStyle9.up = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(AccessoryMenu.ICON_ROTATE)).descriptor.texture)));
        SourcedDescriptor sourcedDescriptor7 = AccessoryMenu.ICON_ROTATE_SELECTED;
        buttonStyle9.down = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor7)).descriptor.texture)));
        buttonStyle9.checked = skin.newDrawable(new TextureRegionDrawable(new TextureRegion(((TextureWrapper) EditorScene.getInputSystem().load(sourcedDescriptor7)).descriptor.texture)));
        skin.add("buttonRotateAccSel", buttonStyle9);
        return skin;
    }
}
