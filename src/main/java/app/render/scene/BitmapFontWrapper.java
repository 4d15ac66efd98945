/*
 * Builds a FreeType-generated bitmap font from a Style.Builder and provides simple text measuring
 * and fading on it. The constructor resolves the font file path through the asset manager obtained
 * from EditorScene. It copies the size, fill colour, border and shadow settings into a
 * FreeTypeFontParameter and generates the font. It then disposes the generator, so only the
 * resulting BitmapFont is kept.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import scene.model.asset.ModelAssetManager.InternalModelAssetManager;
import app.ui.editor.EditorScene;
import app.feature.style.Style;

public class BitmapFontWrapper implements Style {

    /**
     * The builder the font was generated from; the font is built once in the constructor, so later
     * changes to this builder have no effect on it.
     */
    public final Builder params;
    public final BitmapFont font;

    public BitmapFontWrapper(Style.Builder params) {
        InternalModelAssetManager assets = (InternalModelAssetManager) EditorScene.getInputSystem();

        FreeTypeFontGenerator generator =
                new FreeTypeFontGenerator(Gdx.files.internal(assets.resolvePath(params.text)));

        this.params = params;

        FreeTypeFontParameter fontParameters = new FreeTypeFontParameter();
        fontParameters.size = params.size;
        fontParameters.color = new Color(params.color.red, params.color.green, params.color.blue,
                params.color.alpha);

        fontParameters.borderWidth = params.width;
        fontParameters.borderColor = new Color(params.borderColor.red, params.borderColor.green,
                params.borderColor.blue, params.borderColor.alpha);
        fontParameters.borderStraight = params.enabled;

        fontParameters.shadowOffsetX = params.offsetX;
        fontParameters.shadowOffsetY = params.offsetY;
        fontParameters.shadowColor = new Color(params.shadowColor.red, params.shadowColor.green,
                params.shadowColor.blue, params.shadowColor.alpha);

        font = generator.generateFont(fontParameters);

        // The generator is only needed while generating; the BitmapFont it returns is kept and
        // used on its own afterwards.
        generator.dispose();
    }

    /**
     * Returns {width, height}: the width is the sum of the glyph x-advances over the whole string,
     * and the height is the font's cap height, so descenders are not included.
     */
    public float[] measureText(String text) {
        float height = font.getCapHeight();

        GlyphRun glyphRun = new GlyphRun();

        font.getData().getGlyphs(glyphRun, text, 0, text.length(), null);

        float width = 0;
        for (float tmp : glyphRun.xAdvances.items) {
            width += tmp;
        }

        return new float[]{width, height};
    }

    /**
     * Keeps the current RGB tint and replaces only the alpha; for example, fade 0.5 on a white
     * font gives (1, 1, 1, 0.5).
     */
    public void setAlpha(float fade) {
        font.setColor(font.getColor().r, font.getColor().g, font.getColor().b, fade);
    }
}
