/*
 * Builds a top-centred row of five square buttons (undo, redo, validate, camera reset and toggle
 * all POI), each with an icon loaded through the asset loader and a click listener bound to button
 * 0. The finished table is shifted one window width to the right so it starts off screen, and
 * SlideToolbar tweens it back through ToolbarTweenAccessor. Its enabled flag is shared with
 * ToggleAllClickListener, which reads and flips it.
 */
package app.toolbar;

import com.badlogic.gdx.Gdx;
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
 * Class for the toolbar at the top of the screen
 */
public class EditToolbar extends Table {

    /**
     * Passed to the move command by ToggleAllClickListener on each click and then inverted there;
     * starts true.
     */
    public boolean enabled = true;
    public AssetLoader2 context = null;
    public Skin skin = null;

    public EditToolbar(AssetLoader2 context, Skin toolSkin) {
        // The value read is the camera's height through the ScreenSize cast; a height of 1080
        // gives 108-pixel buttons.
        int screenWidth = (int) ((ScreenSize) ShaderUtils.getCamera()).getHeight();
        this.context = context;
        this.skin = toolSkin;

        int buttonSize = screenWidth / 10;

        setFillParent(true);

        center().top();
        // These row defaults apply to every cell added afterwards: 2 px top and bottom padding, 5
        // px spacing and square cells of buttonSize.
        this.row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

        // -------------- UNDO ----------//
        Texture undo = ((TextureWrapper) this.context.load(EditorIcons.undoIcon)).descriptor.texture;
        // Every button looks up the same "toolbar" style; Skin.get throws when the skin has no
        // such style.
        Button.ButtonStyle undoStyle = toolSkin.get("toolbar", Button.ButtonStyle.class);
        Image wasteImage = new Image(new TextureRegion(undo));
        Button undoButton = new Button(wasteImage, undoStyle);
        // Button 0 is the primary mouse button in libGDX, so only that button fires the click.
        undoButton.addListener(new UndoClickListener(this, 0));
        this.add(undoButton);

        // -------------- REDO ----------//
        Texture redo = ((TextureWrapper) this.context.load(EditorIcons.redoIcon)).descriptor.texture;
        Button.ButtonStyle redoStyle = toolSkin.get("toolbar", Button.ButtonStyle.class);
        Image duplicateImage = new Image(new TextureRegion(redo));
        Button redoButton = new Button(duplicateImage, redoStyle);
        redoButton.addListener(new RedoClickListener(this, 0));
        this.add(redoButton);

        // -------------- VALIDATE ----------//
        Texture validate = ((TextureWrapper) this.context.load(EditorIcons.explodeIcon)).descriptor.texture;
        Button.ButtonStyle validateStyle = toolSkin.get("toolbar", Button.ButtonStyle.class);
        Image validateImage = new Image(new TextureRegion(validate));
        // This button shows the explode icon and its listener queues an ExplodeCommand.
        Button clearButton = new Button(validateImage, validateStyle);
        clearButton.addListener(new ValidateClickListener(this, 0));
        this.add(clearButton);

        // -------------- CLEAR ----------//
        Texture clear = ((TextureWrapper) this.context.load(EditorIcons.resetCameraIcon)).descriptor.texture;
        Button.ButtonStyle clearStyle = toolSkin.get("toolbar", Button.ButtonStyle.class);
        Image clearImage = new Image(new TextureRegion(clear));
        Button clearButton2 = new Button(clearImage, clearStyle);
        clearButton2.addListener(new ClearClickListener(this, 0));
        this.add(clearButton2);

        // -------------- TOGGLE ALL POI ----------//
        Texture togglePoi = ((TextureWrapper) this.context.load(EditorIcons.testIcon)).descriptor.texture;
        Button.ButtonStyle togglePoiStyle = toolSkin.get("toolbar", Button.ButtonStyle.class);
        Image togglePoiImage = new Image(new TextureRegion(togglePoi));
        Button togglePoiButton = new Button(togglePoiImage, togglePoiStyle);
        togglePoiButton.addListener(new ToggleAllClickListener(this, 0));
        this.add(togglePoiButton);

        // Shifting X by the window width places the toolbar past the right edge until
        // SlideToolbar.slideIn tweens it to x = 0.
        this.setX(this.getX() + Gdx.graphics.getWidth());
    }
}
