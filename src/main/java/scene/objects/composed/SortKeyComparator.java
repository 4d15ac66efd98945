package scene.objects.composed;

import app.core.engine.base.graphics.model.node.Intersections;

import java.util.Comparator;

/**
 * Orders intersections by their value.
 *
 */
public final class SortKeyComparator implements Comparator<Intersections.Intersection> {

	public static final SortKeyComparator INSTANCE = new SortKeyComparator();


	@Override
	public final int compare(final Intersections.Intersection a, final Intersections.Intersection b){
		// Float.compare sorts from low to high and gives NaN a fixed place, so sorting stays
		// consistent.
		return Float.compare(a.value, b.value);
	}

}// SortKeyComparator
