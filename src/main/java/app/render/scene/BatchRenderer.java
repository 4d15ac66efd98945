/*
 * Implements the Canvas2 drawing calls with a libGDX ShapeRenderer for filled circles and
 * rectangles and a SpriteBatch for textures and text. Both batches share one projection matrix and
 * one RenderContext. Shape calls belong between beginShapes and endShapes, and texture and text
 * calls between beginSprites and endSprites. Only the exact TextureWrapper and BitmapFontWrapper
 * classes are accepted; any other type throws TypeMismatchException.
 */
package app.render.scene;

import app.feature.TypeMismatchException;
import app.render.scene2.Canvas2;
import app.feature.style.Style;
import app.editor.factory.ScreenSize;
import app.render.texture.TextureWrapper;
import shader.defaults.ShaderUtils;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;
import gfx.math.vector2.Vector22;

public class BatchRenderer extends Canvas2 {


    public final ShapeRenderer shapeRenderer;
    public final Matrix4 projection;
    public final SpriteBatch spriteBatch;
    public final RenderContext renderContext;

    public BatchRenderer() {
        this.shapeRenderer = new ShapeRenderer();
        this.projection = new Matrix4();
        this.spriteBatch = new SpriteBatch();
        this.renderContext = new RenderContext(new RoundRobinTextureBinder());

    }

    @Override
    public void beginShapes() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        this.renderContext.begin();
    }

    @Override
    public void beginSprites() {
        this.spriteBatch.begin();
        this.renderContext.begin();
    }

    @Override
    public void drawCircle(float x, float y, float radius) {
        // Valid only between beginShapes and endShapes, which select the Filled shape type.
        shapeRenderer.circle(x, y, radius);
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
        spriteBatch.dispose();
    }

    /**
     * The check uses the exact class, so a subclass of TextureWrapper is rejected as well. The
     * texture is stretched to width by height with its lower-left corner at originX, originY.
     */
    @Override
    public void drawTexture(Texture2 texture, float originX, float originY, float width, float height) {
        if (texture.getClass() != TextureWrapper.class) {
            throw new TypeMismatchException(BatchRenderer.class, TextureWrapper.class);
        }

        Texture nativeTex2d = ((TextureWrapper) texture).descriptor.texture;

        spriteBatch.draw(nativeTex2d, originX, originY, width, height);
    }

    /**
     * uvMin and uvMax are the u,v and u2,v2 corners, so uvMin (0,0) with uvMax (0.5,0.5) stretches
     * a quarter of the texture over the box.
     */
    @Override
    public void drawTextureRegion(TextureRegion2 region, float originX, float originY, float width, float height) {
        if (region.texture.getClass() != TextureWrapper.class) {
            throw new TypeMismatchException(BatchRenderer.class, TextureWrapper.class);
        }
        Vector22 uvMin = region.uvMin;
        Vector22 uvMax = region.uvMax;

        Texture nativeTex2d = ((TextureWrapper) region.texture).descriptor.texture;

        spriteBatch.draw(nativeTex2d, originX, originY, width, height, uvMin.x, uvMin.y, uvMax.x, uvMax.y);
    }

    /**
     * The wrapped BitmapFont draws into the sprite batch, so text belongs between beginSprites and
     * endSprites.
     */
    @Override
    public void drawText(Style style, String text, float x, float y) {
        if (style.getClass() != BitmapFontWrapper.class) {
            throw new TypeMismatchException(BatchRenderer.class, BitmapFontWrapper.class);
        }

        BitmapFont nativeFont = ((BitmapFontWrapper) style).font;
        nativeFont.draw(spriteBatch, text, x, y);
    }

    /**
     * Standard alpha blending: with alpha 0.25 the result is 25% source plus 75% of what is
     * already drawn. RenderContext.begin resets blending to off, so this must follow beginShapes
     * or beginSprites.
     */
    @Override
    public void enableBlending() {
        this.renderContext.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void endShapes() {
        shapeRenderer.end();
        this.renderContext.end();
    }

    @Override
    public void endSprites() {
        this.spriteBatch.end();
        this.renderContext.end();
    }

    @Override
    public void drawRect(float originX, float originY, float width, float height) {
        shapeRenderer.rect(originX, originY, width, height);
    }

    /**
     * A single colour tints both sprites and filled shapes until it is changed.
     */
    @Override
    public void setColor(float r, float g, float b, float alpha) {
        shapeRenderer.setColor(r, g, b, alpha);
        spriteBatch.setColor(r, g, b, alpha);
    }

    @Override
    public void setScreenProjection() {
        // The current camera must be a ScreenSize, or this cast throws.
        ScreenSize gdxCam = ((ScreenSize) ShaderUtils.getCamera());
        final float canvasWidth = gdxCam.getWidth();
        final float canvasHeight = gdxCam.getHeight();

        this.projection.setToOrtho2D(0.0f, 0.0f, canvasWidth, canvasHeight);
        shapeRenderer.setProjectionMatrix(this.projection);
        spriteBatch.setProjectionMatrix(this.projection);

    }

    /**
     * Maps canvas units with the origin at the bottom-left and y pointing up. For 800 by 600, the
     * point (800, 600) lands in the top-right corner. The same matrix is pushed to both batches.
     */
    @Override
    public void setProjection(float canvasWidth, float canvasHeight) {
        this.projection.setToOrtho2D(0.0f, 0.0f, canvasWidth, canvasHeight);
        shapeRenderer.setProjectionMatrix(this.projection);
        spriteBatch.setProjectionMatrix(this.projection);

    }
}
