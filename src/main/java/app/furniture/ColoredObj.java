/*
 * A simple scene object holding its own color, a copy of the forest color set to 0.7 alpha, plus a
 * material that callers assign later.
 */
package app.furniture;

import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.render.model2.Drawable2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

public class ColoredObj extends SimpleObj {
	public final Color2 color;
	public Drawable2 material;

	public ColoredObj(final BasicObj parent) {
		super(parent);
		this.color = Colors.FOREST.cpy();
		this.color.alpha = 0.7f;
	}
}
