/*
 * Links nearby furniture to a room graph by growing a tree of nodes outward from a group of
 * objects. splitRooms bounds the group, keeps each non-room frontier object close to that bound
 * that the room's propagation does not flag, stores its offset on a new directed edge, then
 * recurses from every new node. The shared selection session is reset before each propagation and
 * is only reused again after the scan loop ends.
 */
package app.room.split;

import app.collections.InnerArray;
import app.comparator.OrientedBox;
import app.pellerix.MagnetDragController;
import app.furniture.FurnitureObj;
import furniture.graph.Edge;
import furniture.graph.LabeledEdge;
import furniture.graph.NodeEdge;
import furniture.graph.FurnitureNode;
import gfx.math.vector3.Vector32;
import scene.transform.TransformSession;

public class RoomSplitter
{
	public MagnetDragController context;
	public final FurnitureNode cell = new FurnitureNode();
	/** reused selection session. */
	public final TransformSession selection = new TransformSession();
	public final Vector32 tolerance = new Vector32( 0 );

	/**
	 * Links to {@code room} every non-room object of {@code frontiers} lying close to the bounding box of
	 * {@code simplifying}, then repeats the process on each newly created node.
	 */
	public final void splitRooms(final FurnitureNode room, final InnerArray<FurnitureObj> simplifying, final InnerArray<FurnitureObj> frontiers)
	{

		// Build the bounding box of the objects being simplified
		final OrientedBox cellBox = new OrientedBox();
		// Union accumulates, so the box is reset first to start from an empty bound.
		cellBox.reset();
		for ( final FurnitureObj obj : simplifying )
			cellBox.union( obj.getWorldBoundingBox() ) ;

		final OrientedBox objBox = new OrientedBox();
		final InnerArray<FurnitureNode> looseBindings = new InnerArray<>(16);

		for ( final FurnitureObj obj : frontiers )
		{
			// Rooms and objects of the current group are never linked, so a group does not bind to
			// itself.
			if ( obj.isARoom() || simplifying.contains( obj ) )
				continue;

			objBox.setFrom(obj.getWorldBoundingBox());
			// Written as a negated test, so a NaN length is skipped too; only objects whose
			// intersection point has length at most 50 go on.
			if ( !( cellBox.getIntersectionPoint( objBox ).len() <= 50 ) )
				continue;

			// Adjust the object's position vector depending on its orientation
			final Vector32 objPos = obj.getWorldBoundingBox().getCorner();
			// Offset of the object from the group box corner; the switch below may zero or project
			// some of its components.
			objPos.sub(  cellBox.getCorner() );
			switch ( obj.orientation )
			{
				case ceiling :
				{
					objPos.z = 0;
					objPos.y = 0;
					break;
				}
				case wall :
				{
					objPos.y = 0;
					// One axis must dominate by more than twice: with dot products 10 on X and 3
					// on Z, 10 > 6 picks X; with 10 and 6, neither branch runs and objPos stays.
					if ( Math.abs( objPos.dotVector( cellBox.getAxisX() ) ) > 2 * Math.abs( objPos.dotVector( cellBox.getAxisZ() ) ) )
					{
						final Vector32 prefurnitureeAdjustVector = cellBox.getAxisX();
						prefurnitureeAdjustVector.scaleComponents( objPos );
						objPos.setVector( prefurnitureeAdjustVector );
					}
					else if ( Math.abs( objPos.dotVector( cellBox.getAxisZ() ) ) > 2 * Math.abs( objPos.dotVector( cellBox.getAxisX() ) ) )
					{
						final Vector32 prefurnitureeAdjustVector = cellBox.getAxisZ();
						prefurnitureeAdjustVector.scaleComponents( objPos );
						objPos.setVector( prefurnitureeAdjustVector );
					}
					break;
				}
				case floor:
				{
					objPos.z = 0;
					// Same rule as the wall case, with Y taking the place of Z.
					if ( Math.abs( objPos.dotVector( cellBox.getAxisX() ) ) > 2 * Math.abs( objPos.dotVector( cellBox.getAxisY() ) ) )
					{
						final Vector32 prefurnitureeAdjustVector = cellBox.getAxisX();
						prefurnitureeAdjustVector.scaleComponents( objPos );
						objPos.setVector( prefurnitureeAdjustVector );
					}
					else if ( Math.abs( objPos.dotVector( cellBox.getAxisY() ) ) > 2 * Math.abs( objPos.dotVector( cellBox.getAxisX() ) ) )
					{
						final Vector32 prefurnitureeAdjustVector = cellBox.getAxisY();
						prefurnitureeAdjustVector.scaleComponents( objPos );
						objPos.setVector( prefurnitureeAdjustVector );
					}
					break;
				}
				default:
				{

				}

			}

			selection.reset();
			selection.mode = TransformSession.TransformMode.CONTAIN;
			selection.target = obj;


			// Visited flags are cleared so propagation walks the whole graph again for this
			// object.
			room.resetVisited();
			room.propagate( selection );
			if ( selection.modified )
				continue;

			final FurnitureNode looseBinding = new FurnitureNode();
			looseBinding.data = new InnerArray<>( obj );

			final NodeEdge edge = new NodeEdge( room, looseBinding, LabeledEdge.Direction.LEFT2RIGHT );
			edge.data = objPos;

			// The contains checks keep one entry per equal edge in each node's list.
			if ( !room.edges.contains( edge ) )
				room.edges.add( edge );
			if ( !looseBinding.edges.contains( edge ) )
				looseBinding.edges.add( edge );

			looseBindings.add( looseBinding );
		}


		// Each new node's data holds only its object, which becomes the group for the next level.
		for ( final FurnitureNode authorized : looseBindings )
			splitRooms( authorized, authorized.data, frontiers );
	}

}
