/*
 * Matches furniture that carries a female anchor whose id equals the wanted name, ignoring case. A
 * negative owner id accepts any furniture. An anchor passes when the tag filter or the anchor's
 * location is null, or when the two share at least one location name.
 */
package scene.transform;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.collections.filter.Filterable;
import app.furniture.FurnitureObj;
import app.serial.anchorset.AnchorPoint;
import app.serial.anchorset.Location;

public class NameMatchFilter implements Filterable.Matcher2<BasicObj> {

	public final String name;
	public final Location tags;
	public final long ownerId;

	public NameMatchFilter(final String name, final long owner, final Location tags) {
		this.name = name;
		this.ownerId = owner;
		this.tags = tags;
	}

	@Override
    public boolean matches(BasicObj entry) {
		// Non-furniture objects never match.
		final BasicObj object = entry;
		if( object instanceof FurnitureObj ) {
			final FurnitureObj furniture = (FurnitureObj) object;
			final Array<AnchorPoint> APoints = furniture.slotSet.female;
			// A negative ownerId is a wildcard; otherwise only the furniture with that id is
			// searched.
			if( ownerId < 0 || ownerId == furniture.id ) {
				for (final AnchorPoint point : APoints) {

					if (point.id.equalsIgnoreCase(name)) {
						// Ids compare case-insensitively, as AnchorSet.findByName does; a null tag
						// filter or an anchor without a location matches on the id alone.
						if (null == tags || null == point.location) return true;
						// Any single shared name is enough. An empty tag list rejects an anchor
						// that has a location.
						for (final String location : tags.names) {
							if (point.location.names.contains(location, false)) return true;
						}
					}
				}

			}
		}
		return false;
	}
}
