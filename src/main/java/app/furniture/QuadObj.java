package app.furniture;

import app.ui.editor.EditorScene;
import scene.quad.Quad3D;
import app.view.overlay.PhysicsMode;
import graphics.texture.Texture2;
import app.graphics.math.Color2;
import gfx.math.vector3.Vector32;
import app.codec.error.PlaneHandlerException;
import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Custom Simple Object.
 * The simple object has no physic and can't be in selection.
 */
public class QuadObj extends SimpleObj {
	/** The Width value. */
	public float width;
	/** The Height value. */
	public float height;
	/** The Texture. */
	public Texture2 texture;
	/** The Color. */
	public Color2 color;
	/** The Pixmap. */
	public Pixmap pixmap;
	/** The position. */
	public final Vector32 position = new Vector32(0);

	/**
	 * Instantiates a new quad obj.
	 *
	 * @param path
	 *        the path
	 * @param position
	 *        the position
	 * @param scale
	 *        the scale
	 * @param meshSize
	 *        the quad width
	 * @param divide
	 *        the quad height
	 * @param texture
	 *        the texture
	 * @param name
	 *        the name
	 */
	public QuadObj(
					final BasicObj path,
					final Vector32 position,
					final Vector32 scale,
					final float meshSize,
					final float divide,
					final Texture2 texture,
					final String name) {
		// Texture variant: color is null, so init needs a non-null texture or it throws.
		super(path);
		this.init(position,
				scale,
				meshSize,
				divide,
				texture,
				null,
				name,
				null);
	}

	/**
	 * Initializes the quad.
	 *
	 * @param position
	 *        the position
	 * @param scale
	 *        the scale
	 * @param meshSize
	 *        the quad width
	 * @param divide
	 *        the quad height
	 * @param texture
	 *        the texture
	 * @param pixmap
	 *        the pixmap
	 * @param name
	 *        the name
	 * @param color
	 *        the color
	 */
	public void init(
						final Vector32 position,
						final Vector32 scale,
						final float meshSize,
						final float divide,
						final Texture2 texture,
						final Pixmap pixmap,
						final String name,
						final Color2 color) {
		// Physics, physical support and selection are all turned off, so this quad is display only
		// and can't be picked.
		this.setName(name);
		this.setPhysicMode(PhysicsMode.NO_PHYSIC);
		this.setPhysicalSupport(false);
		this.setSelectable(false);
		this.position.setVector(position);
		this.width = meshSize;
		this.height = divide;
		this.texture = texture;
		// The pixmap argument is not stored; this field is always reset to null here.
		this.pixmap = null;
		this.color = color;
		Quad3D.Quad3DState quadDescriptor = null;

		// A texture takes precedence: when both texture and color are given, the color is kept in
		// the field but the quad is built from the texture.
		if(texture != null) {
			quadDescriptor = new Quad3D.Quad3DState(this.width, this.height, this.position, this.texture,
					new Vector32(0));
		}
		else if(color != null) {
			quadDescriptor = new Quad3D.Quad3DState(this.width, this.height, this.position, this.color, new Vector32(0));
		}
		else {
			// With neither texture nor color there is nothing to draw, so init fails before any
			// listener is registered.
			throw new PlaneHandlerException("No texture defined for the quad default model");
		}

		EditorScene.addListener(this, quadDescriptor);
		// The scale argument is passed to setPosition, not to a scale setter, so the object ends
		// up placed at the scale vector's coordinates.
		this.setPosition(scale.x, scale.y, scale.z, false);
	}

	/**
	 * Instantiates a new quad obj.
	 *
	 * @param path
	 *        the path
	 * @param position
	 *        the position
	 * @param scale
	 *        the scale
	 * @param meshSize
	 *        the quad width
	 * @param divide
	 *        the quad height
	 * @param color
	 *        the color
	 * @param name
	 *        the name
	 */
	public QuadObj(
					final BasicObj path,
					final Vector32 position,
					final Vector32 scale,
					final float meshSize,
					final float divide,
					final Color2 color,
					final String name) {
		// Color variant: texture is null, so init needs a non-null color or it throws.
		super(path);
		this.init(position,
				scale,
				meshSize,
				divide,
				null,
				null,
				name,
				color);
	}
}
