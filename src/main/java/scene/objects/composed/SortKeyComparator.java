/*
 * Sorts intersections by ascending value through Float.compare, so NaN sorts after every number
 * and -0.0 sorts before 0.0.
 */
package scene.objects.composed;

import app.render.model.node.ShaderSource;

import java.util.Comparator;

/**
 * Orders intersections by their value.
 *
 */
public final class SortKeyComparator implements Comparator<ShaderSource.Intersection> {

	public static final SortKeyComparator INSTANCE = new SortKeyComparator();


	@Override
	public final int compare(final ShaderSource.Intersection a, final ShaderSource.Intersection b){
		return Float.compare(a.value, b.value);
	}

}// SortKeyComparator
