package app.scene.points;

import app.view.overlay.EditorIcons;
import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.SourcedDescriptor;
import app.graphics.math.Color2;
import app.graphics.math.Colors;

/** Defines point type. */
public enum PoiType {
	SELECTED(
			EditorIcons.loadTexture("poi_selected.png"),
			Colors.WHITE.cpy(),
			Colors.BLACK.cpy()),
	INFO(
			EditorIcons.loadTexture("poic_add.png"),
			Colors.WHITE.cpy(),
			new Color2(0.156f, 0.403f, 0.188f, 1.0f)),
	ADD(
			EditorIcons.loadTexture("poic_add.png"),
			Colors.WHITE.cpy(),
			Colors.BLACK.cpy()),
	ACCESSORY_CONFIG(
			EditorIcons.loadTexture("poic_config.png"),
			Colors.WHITE.cpy(),
			Colors.BLACK.cpy()),
	SHADE(
			EditorIcons.loadTexture("poic_color.png"),
			Colors.WHITE.cpy(),
			Colors.BLACK.cpy());

	/** The custom texture, if any. */
	public AssetDescriptor2 customTexture = null;
	/** The initial texture. */
	public final SourcedDescriptor defaultTexture;
	/** The front {@link Color2}. */
	public final Color2 front;
	/** The back {@link Color2}. */
	public final Color2 back;

	/**
	 * Poi type.
	 *
	 * @param defaultTexture
	 *        {@link SourcedDescriptor}
	 * @param front
	 *        the front
	 * @param back
	 *        the back
	 */
	PoiType(final SourcedDescriptor defaultTexture, final Color2 front, final Color2 back) {
		this.defaultTexture = defaultTexture;
		this.front = front;
		this.back = back;
	}
}
