package scene.objects.composed;

import app.collections.functions.Sink;
import gfx.matrix.Matrix42;
import app.comparator.OrientedBox;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

/**
 * Updates the currently stored world bounds of a composed object from a transform.
 *
 */
public final class ComposedBoundsUpdater implements Sink<Matrix42>{

	/**
	 * The object whose bounds we update.
	 */
	public final ComposedObj composedObj;


	/**
	 * Instantiates a new bounds updater for the given object.
	 *
	 * @param composedObj The object whose bounds we want to update.
	 */
	public ComposedBoundsUpdater(final ComposedObj composedObj){
		this.composedObj = composedObj;
	}


	@Override
	public final void accept(final Matrix42 descends){
		final ComposedObj composedObj = this.composedObj;
		final OrientedBox worldBox = composedObj.worldBoundingBox;
		// Starting again from the local box each time stops transforms from piling up across
		// calls.
		worldBox.setFrom(composedObj.boundingBox);
		worldBox.transform(descends);
	}

}// ComposedBoundsUpdater
