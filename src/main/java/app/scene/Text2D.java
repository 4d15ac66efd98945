package app.scene;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.feature.style.Style;
import app.graphics.math.Color2;
import app.render.scene.BitmapFontWrapper;
import app.ui.editor.EditorScene;
import app.ui.layout.node.TextNode;
import app.ecs.render.RenderComponents;
import ui.element2d.TextImage2D;
import app.view.overlay.PhysicsMode;
import gfx.math.vector2.Vector22;
import gfx.model.Vector4;

/** Omnipresent object to display a 2D text within 3D scenes. */
public final class Text2D extends SimpleObj {

  /** Width (screen coordinates). */
  public float width;

  /** Height (screen coordinates). */
  public float height;

  /** Center position (screen coordinates). */
  public final Vector22 position;

  /**
   * Build a 2D label.
   *
   * @param parent Parent object.
   * @param text Label text.
   * @param font Font type and color.
   */
  public Text2D(final BasicObj parent, final String text, final Style font) {
    super(parent);
    position = new Vector22();
    setSelectable(false);
    setName("Text2D");
    setPhysicMode(PhysicsMode.NO_PHYSIC);
    setPhysicalSupport(false);
    // The text image is built with a fixed font path, but each child node uses the font passed in;
    // that font is what setColor changes.
    TextImage2D.Data textImage2D = new TextImage2D.Data(Style.Builder.of("fonts/Montserrat-Regular.ttf"));
    final TextNode rootNode = new TextNode(null, font);
    rootNode.setOrigin(0, 0);
    rootNode.setText(text);
    // Width and height come from the laid-out text, so getBounds is correct before any setText
    // call.
    float[] bounds = textImage2D.addChild(0, rootNode);
    width = bounds[0];
    height = bounds[1];
    EditorScene.addListener(this, textImage2D);
  }

  /** Screen bounds of the text: left, bottom, width, height. */
  public Vector4 getBounds() {
    return new Vector4(
        position.x - width / 2, position.y - height / 2, width, height);
  }

  /** Set the font scale. */
  public void setScale(final float scale) {
    ((TextImage2D) getComponent(RenderComponents.TEXT_IMAGE)).applyScale(scale);
  }

  /**
   * Change font color.
   *
   * @param color New font color.
   */
  public void setColor(final Color2 color) {
    for (TextNode textNode : ((TextImage2D) getComponent(RenderComponents.TEXT_IMAGE)).children.values()) {
      ((BitmapFontWrapper) textNode.font).font.setColor(color.red, color.green, color.blue, color.alpha);
    }
  }

  /**
   * Move the text object.
   *
   * @param x Horizontal screen position.
   * @param y Vertical screen position.
   */
  public void setPosition(final float x, final float y) {
    position.x = x;
    position.y = y;
    ((TextImage2D) getComponent(RenderComponents.TEXT_IMAGE))
        .getChild(0)
        .setOrigin(position.x, position.y);
  }

  /** Change the text without moving it. */
  public void setText(final String text) {
    TextImage2D textComponent = ((TextImage2D) getComponent(RenderComponents.TEXT_IMAGE));
    textComponent.getChild(0).setText(text);
    // The size is read again after setText so that getBounds reflects the new text length.
    final Vector22 size = textComponent.getChild(0).size;
    width = size.x;
    height = size.y;
  }
}
