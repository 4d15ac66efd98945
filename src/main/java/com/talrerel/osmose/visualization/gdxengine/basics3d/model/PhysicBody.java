/*
 * Gives editor bodies collision-aware moving, snapping and rotating against the other bodies in
 * the list from Referencer.getInstance().getBodyList(). A body joins that list through
 * setPhysicMode with any mode except NO_PHYSIC. translateBodyPosition is the common exit point: it
 * resolves overlaps with boxes, convex hulls and rooms over repeated passes, then calls
 * setPosition. applyMagnetism and alignBehind each work out a snap vector toward a nearby body and
 * pass it to translateBodyPosition. applyBodyRotation limits a rotation with getMaximumAngle. The
 * hull searches reuse a hull's points list as scratch, so its contents do not last past a call.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.util.ResourceHelper;
import app.furniture.FurnitureObj;
import app.view.overlay.GeometryUtils;
import app.view.overlay.PhysicsMode;
import app.editor.controller.EditorScreen;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.comparator.CollisionResult;
import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.comparator.ValueComparator;
import app.physics.geometry.Ray2;
import app.physics.geometry.Separation;
import gfx.matrix.Matrix42;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PhysicBody extends Pickable
{
	/**
	 * Offset lengths in getClosestFurniture must be below this to count. In alignBehind, a longer
	 * translation is scaled to zero instead of being applied.
	 */
	public static final float MAGNETISM_DISTANCE = 100; // Maximum distance at which magnetism applies
	/**
	 * In degrees: applyBodyRotation drops a clamped angle whose magnitude is under this, so a
	 * colliding rotation becomes zero instead of a tiny nudge.
	 */
	private static final float ROTATION_MARGIN = 2;
	/**
	 * Shared zero-length array returned by intersectSphereRay on a miss, so the caller's loop over
	 * the hits runs no times.
	 */
	public static final float[] EMPTY_RESULT = new float[0];
	/**
	 * Caps the collision passes in translateBodyPosition. Because the do-while tests iteration++ <
	 * MAX_ITERATION after each pass, at most 51 passes run.
	 */
	private static final int MAX_ITERATION = 50;
	/**
	 * The physical mode to apply to this {@link PhysicBody}
	 */
	private PhysicsMode physicMode = PhysicsMode.NO_PHYSIC;
	/**
	 * Set through setPhysicalSupport; turning it on also forces BOX_COLLISION when the body has no
	 * physics yet.
	 */
	private boolean isPhysicalSupport;
	/**
	 * Scratch quaternion overwritten on every loop pass of applyBodyRotation before being copied
	 * into the rotation matrix.
	 */
	public Quaternion2 tmpQuaternion = new Quaternion2();

	/**
	 * A new body starts in NO_PHYSIC, so it is not in the Referencer list until setPhysicMode or
	 * setPhysicalSupport registers it.
	 */
	public PhysicBody( Entity entity )
	{
		super( entity );
	}



	/**
	 * Scans the bodies for the nearest one worth snapping to, skipping this body, rooms and
	 * members of collection. For box bodies the candidate offset is the corner-to-corner vector.
	 * For hull bodies a support-point simplex search yields the final search direction. The offset
	 * is flattened by orientation and the shortest one under MAGNETISM_DISTANCE wins.
	 * closestOffset is the real output; offset and otherSize are scratch the caller provides. The
	 * returned body can be non-null while closestOffset is still infinite.
	 */
	private PhysicBody getClosestFurniture( Iterable< ? extends PhysicBody > iterable, Vector32 offset, Vector32 size, Vector32 otherSize, Vector32 closestOffset, Model3D.Orientation orientation, Collection< ? extends PhysicBody > collection )
	{
		// Starting at infinity lets any finite offset win the first comparison, and lets callers
		// use GeometryUtils.isFinite to detect that nothing was chosen.
		closestOffset.setValues( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
		PhysicBody physicBody = null;
		for( PhysicBody otherBody : iterable )
		{
			// Reset for each body: if neither branch produces an offset, it stays infinite and the
			// isFinite check below skips the body.
			offset.setValues( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
			if( otherBody != this && !otherBody.isARoom() && !collection.contains( otherBody ) )
			{
				if( otherBody.getPhysicMode() == PhysicsMode.BOX_COLLISION )
				{
					OrientedBox worldBoundingBox = otherBody.getWorldBoundingBox();
					if( worldBoundingBox != null )
					{
						otherSize.setVector( worldBoundingBox.getOrigin() );
						float distance = ( float ) Math.sqrt( getWorldBoundingBox().getCorner().dst2( worldBoundingBox.getCorner() ) );
						float sizeLength = size.len();
						float otherSizeLength = otherSize.len();
						// Proximity gate, for example: size lengths 40 and 20 give a limit of (40
						// + 20) * 1.5 = 90. Corners 95 apart leave offset infinite.
						if( distance <= ( sizeLength + otherSizeLength ) * 1.5f )
						{
							offset.setVector( worldBoundingBox.getCorner() );
							offset.subVector( getWorldBoundingBox().getCorner() );
						}
					}
				}
				else
				{
					final ConvexHull worldHull = otherBody.getWorldHull();
					if( worldHull != null )
					{
						Vector32 dimension = worldHull.dimensions;
						otherSize.setVector( new Vector32( dimension ) );
						float distance = getWorldHull().centroid.dst( worldHull.centroid );
						float sizeLength = size.len();
						float otherSizeLength = otherSize.len();
						if( distance <= ( sizeLength + otherSizeLength ) * 1.5f )
						{
							// The points list of the hull from getWorldHull is cleared and reused
							// as the working simplex of differences between the two hulls.
							final ConvexHull hullA = getWorldHull();
							hullA.points.clear();
							Vector32 centroid = worldHull.centroid;
							// The search starts along the unit direction from this hull's centroid
							// toward the other centroid, then along its opposite, giving a
							// two-point seed.
							Vector32 d = new Vector32( centroid );
							d.subVector( hullA.centroid );
							d.normalize();
							ArrayList< Vector32 > candidatesA = new ArrayList<>();
							ArrayList< Vector32 > candidatesB = new ArrayList<>();
							Vector32 supportPoint = hullA.findSupportPoint( worldHull, d, candidatesA, candidatesB );
							hullA.points.add( supportPoint );
							d.scale( -1.0f );
							supportPoint = hullA.findSupportPoint( worldHull, d, candidatesA, candidatesB );
							hullA.points.add( supportPoint );
							hullA.addFromTwoPoints( d );
							ArrayList< Vector32 > visited = new ArrayList<>( hullA.points );
							// extent keeps the previous pass's progress. A pass that reproduces it
							// exactly counts as stalled. Because it starts at 0, a first pass with
							// zero progress also takes the stall branch.
							float extent = 0;
							int j = 0;
							// At most 10 refinement passes. j reaches 10 only when no break
							// happened, which the check after the loop relies on.
							for( ; j < 10; ++j )
							{
								// A zero direction means the simplex already touches the origin.
								// The simplex is completed and d stays zero, so the offset passed
								// on is zero.
								if( d.isZero() )
								{
									if( hullA.points.size() != 2 )
									{
										hullA.buildInitialFace( d );
									}
									else
									{
										hullA.addFromTwoPoints( d );
									}
									break;
								}
								// If d points toward the first simplex point, it is reversed so
								// the next support point is sought on the other side.
								if( d.dotVector( hullA.points.get( 0 ) ) > 0 )
								{
									d.scale( -1.0f );
								}
								Vector32 newPoint = hullA.findSupportPoint( worldHull, d, candidatesA, candidatesB );
								// When several support points tie on both hulls, every pair
								// difference A[k] - B[l] is tried and the shortest unvisited one
								// is kept. k runs fastest, so 2 by 3 candidates give 6
								// differences.
								if( candidatesA.size() > 1 && candidatesB.size() > 1 )
								{
									int k = 0;
									int l = 0;
									while( k < candidatesA.size() && l < candidatesB.size() )
									{
										Vector32 candidateA = candidatesA.get( k );
										Vector32 candidate = new Vector32( candidateA );
										candidate.subVector( candidatesB.get( l ) );
										if( !visited.contains( candidate ) && candidate.len() < newPoint.len() )
										{
											newPoint = candidate;
										}
										++k;
										if( k == candidatesA.size() )
										{
											++l;
											k = 0;
										}
									}
								}
								// closestPoint is the shortest simplex point, or the origin when
								// the simplex does not have two or three points.
								Vector32 closestPoint;
								final float newPointDot = newPoint.dotVector( d );
								if( hullA.points.size() == 3 )
								{
									float len0 = hullA.points.get( 0 ).len();
									float len1 = hullA.points.get( 1 ).len();
									float len2 = hullA.points.get( 2 ).len();
									if( len0 <= len1 && len0 <= len2 )
									{
										Vector32 point0 = hullA.points.get( 0 );
										closestPoint = new Vector32( point0 );
									}
									else if( len1 <= len0 && len1 <= len2 )
									{
										Vector32 point1 = hullA.points.get( 1 );
										closestPoint = new Vector32( point1 );
									}
									else if( len2 <= len1 && len2 <= len0 )
									{
										Vector32 point2 = hullA.points.get( 2 );
										closestPoint = new Vector32( point2 );
									}
									else
									{
										// Reached only when a length is NaN; otherwise one of the
										// three comparisons above must hold.
										closestPoint = new Vector32( 0 );
									}
								}
								else if( hullA.points.size() == 2 )
								{
									if( hullA.points.get( 0 ).len() < hullA.points.get( 1 ).len() )
									{
										Vector32 point0 = hullA.points.get( 0 );
										closestPoint = new Vector32( point0 );
									}
									else
									{
										Vector32 point1 = hullA.points.get( 1 );
										closestPoint = new Vector32( point1 );
									}
								}
								else
								{
									closestPoint = new Vector32( 0 );
								}
								// Progress measures how far the new support point reaches along d
								// beyond the closest simplex point. For example, 12 - 5 = 7.
								final float progress = newPointDot - closestPoint.dotVector( d );
								// On a stall, every pairwise hull-point difference is gathered in
								// ValueComparator order, which also merges equal ones. The first
								// three become the simplex. At least three distinct differences
								// are needed, or iterator.next throws NoSuchElementException.
								if( progress == extent )
								{
									final TreeSet< Vector32 > differences = new TreeSet<>( ValueComparator.instance );
									for( InnerArray.InnerArrayIterator< Vector32 > iteratorA = ResourceHelper.iterate( hullA.hullPoints, hullA.hullPoints ); iteratorA.hasNext(); )
									{
										final Vector32 pointA = iteratorA.next();
										InnerArray.InnerArrayIterator< Vector32 > iteratorB = ResourceHelper.iterate( worldHull.hullPoints, worldHull.hullPoints );
										while( iteratorB.hasNext() )
										{
											Vector32 pointB = iteratorB.next();
											final Vector32 difference = new Vector32( pointA );
											difference.subVector( pointB );
											differences.add( difference );
										}
									}
									hullA.points.clear();
									Iterator< Vector32 > iterator = differences.iterator();
									hullA.points.add( iterator.next() );
									hullA.points.add( iterator.next() );
									hullA.points.add( iterator.next() );
									hullA.buildInitialFace( d );
									break;
								}
								// Less than one unit of progress is treated as converged.
								if( Math.abs( progress ) < 1.0f )
								{
									break;
								}
								// New points are appended until there are three. After that, a new
								// point replaces the longest simplex point only if it is not
								// longer; otherwise the simplex is unchanged.
								if( !hullA.points.contains( newPoint ) )
								{
									if( hullA.points.size() < 3 )
									{
										hullA.points.add( newPoint );
									}
									else if( newPoint.len() <= hullA.points.get( 0 ).len() && hullA.points.get( 0 ).len() >= hullA.points.get( 1 ).len() && hullA.points.get( 0 ).len() >= hullA.points.get( 2 ).len() )
									{
										hullA.points.set( 0, newPoint );
									}
									else if( newPoint.len() <= hullA.points.get( 1 ).len() && hullA.points.get( 1 ).len() >= hullA.points.get( 0 ).len() && hullA.points.get( 1 ).len() >= hullA.points.get( 2 ).len() )
									{
										hullA.points.set( 1, newPoint );
									}
									else if( newPoint.len() <= hullA.points.get( 2 ).len() && hullA.points.get( 2 ).len() >= hullA.points.get( 1 ).len() && hullA.points.get( 2 ).len() >= hullA.points.get( 0 ).len() )
									{
										hullA.points.set( 2, newPoint );
									}
								}
								hullA.buildInitialFace( d );
								visited.add( newPoint );
								// Recorded so the next pass can spot a stall against this pass's
								// progress.
								extent = progress;
							}
							// No result within the iteration limit
							if( j == 10 )
							{
								d = new Vector32( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
							}
							// Otherwise the offset is the final search direction d.
							offset.setVector( d );
						}
					}
				}
				if( GeometryUtils.isFinite( offset ) )
				{
					// Ordinal 0 removes the vertical y component and ordinal 1 removes z, so the
					// snap stays in a plane. Any other ordinal keeps all three components.
					switch( orientation.ordinal() )
					{
						case 0:
							offset.y = 0;
							break;
						case 1:
							offset.z = 0;
							break;
					}
					// Candidates must be within MAGNETISM_DISTANCE and strictly shorter than the
					// best so far. Ties keep the earlier body.
					if( offset.len() < MAGNETISM_DISTANCE && offset.len() < closestOffset.len() )
					{
						// An offset of 1 or less still selects the body but leaves closestOffset
						// as it was. An offset of 0.5 as the first hit therefore returns the body
						// with an infinite closestOffset, so callers do not move.
						if( offset.len() > 1 )
						{
							closestOffset.setVector( offset );
						}
						physicBody = otherBody;
					}
				}
			}
		}
		return physicBody;
	}

	/**
	 * @param oBox The oriented-bounding box from which the rotation is done
	 * @param oBox2 The oriented-bounding box to which the rotation is done
	 * @param rotationVector The axis of the rotation
	 * @return The maximum possible rotation in degrees while keeping the Separating Axis Theorem valid
	 */
	private static float getMaximumAngle( OrientedBox oBox, OrientedBox oBox2, Vector32 rotationVector )
	{
		// For each corner of oBox, it finds where that corner's sweep around oBox's pivot corner
		// meets a face plane of oBox2, and returns the smallest angle in degrees to such a hit
		// inside oBox2. It uses the plane through the corner with the rotation axis as normal,
		// intersects that plane with each face plane of oBox2 to get a line, and cuts the line
		// with the sphere of the corner's radius.
		final Vector32[] axes = new Vector32[3];
		final Vector32 axisX = new Vector32( oBox2.getAxisX() );
		axisX.normalize();
		axes[0] = axisX;
		final Vector32 axisY = new Vector32( oBox2.getAxisY() );
		axisY.normalize();
		axes[1] = axisY;
		final Vector32 axisZ = new Vector32( oBox2.getAxisZ() );
		axisZ.normalize();
		axes[2] = axisZ;
		final Vector32 axis = new Vector32( rotationVector );
		axis.normalize();
		final Vector32 planeNormalA = new Vector32( 0 );
		final Vector32 planeNormalB = new Vector32( 0 );
		// The min and max points with the three axes give the six face planes of oBox2.
		final Vector32[] bounds = { oBox2.getMin(), oBox2.getMax() };
		final Vector32 corner = oBox.getCorner();
		final Vector32[] corners = oBox.getCorners();
		float min = Float.MAX_VALUE;
		for( int length = corners.length, i = 0; i < length; ++i )
		{
			final Vector32 cornerDirection = new Vector32( corners[i] );
			cornerDirection.subVector( corner );
			cornerDirection.normalize();
			// The swept corner stays at this distance from the pivot, so candidate contact points
			// lie on a sphere of this radius.
			final float radius = ( float ) Math.sqrt( corners[i].dst2( corner ) );
			axis.normalize();
			final float distanceA = -axis.dotVector( corners[i] );
			planeNormalA.setVector( axis );
			for( int j = 0; j < 3; ++j )
			{
				final Vector32 boxAxis = axes[j];
				for( int k = 0; k < 2; ++k )
				{
					final Vector32 bound = bounds[k];
					boxAxis.normalize();
					final float distanceB = -boxAxis.dotVector( bound );
					planeNormalB.setVector( boxAxis );
					// A face plane whose signed distance from the pivot is at least the radius
					// cannot be reached. For example, distance 3 with radius 5 is tested, but
					// distance 6 is skipped.
					if( planeNormalB.dotVector( corner ) + distanceB < radius )
					{
						Ray2 ray2;
						// Exactly parallel planes have no intersection line, so that pair is
						// skipped.
						if( Math.abs( planeNormalA.dotVector( planeNormalB ) ) == 1.0f )
						{
							ray2 = null;
						}
						else
						{
							final Vector32 lineDirection = new Vector32( planeNormalA );
							lineDirection.crossVector( planeNormalB );
							// Line of two planes n·p + d = 0: origin = (nA*dB - nB*dA) x dir /
							// |dir|², with dir = nA x nB.
							final Vector32 lineOrigin = new Vector32( planeNormalA.x * distanceB - planeNormalB.x * distanceA, planeNormalA.y * distanceB - planeNormalB.y * distanceA, planeNormalA.z * distanceB - planeNormalB.z * distanceA );
							lineOrigin.crossVector( lineDirection );
							lineOrigin.scale( 1.0f / lineDirection.len2() );
							lineDirection.normalize();
							ray2 = new Ray2( lineOrigin, lineDirection );
						}
						if( ray2 != null )
						{
							final float[] intersections = intersectSphereRay( ray2, corner, radius );
							for( int l = 0, length3 = intersections.length; l < length3; ++l )
							{
								final float intersection = intersections[l];
								final Vector32 pointAt = ray2.pointAt( intersection );
								if( oBox2.containsPoint( pointAt ) )
								{
									pointAt.subVector( corner );
									pointAt.normalize();
									// The angle between the unit vectors from pivot to hit and
									// from pivot to the original corner. For example, a dot
									// product of 0.5 gives 60 degrees.
									min = ( float ) Math.min( min, Math.toDegrees( Math.acos( pointAt.dotVector( cornerDirection ) ) ) );
								}
							}
						}
					}
				}
			}
		}
		// No reachable hit leaves the sentinel, which becomes 0 so callers see no allowed angle.
		if( min == Float.MAX_VALUE )
		{
			min = 0;
		}
		return min;
	}

	/**
	 * Returns the ray parameters where the line enters and leaves the sphere. Example: projection
	 * 10, squared perpendicular distance 9 and radius 5 give a half chord of 4, so the result is
	 * {6, 14}. A tangent gives two equal values. With the unit direction built in getMaximumAngle,
	 * these are distances.
	 */
	private static float[] intersectSphereRay( Ray2 ray2, Vector32 center, float radius )
	{
		final Vector32 toCenter = new Vector32( center );
		toCenter.subVector( ray2.origin );
		final float projection = toCenter.dotVector( ray2.direction );
		final float distance2 = toCenter.len2() - projection * projection;
		final float radius2 = radius * radius;
		if( distance2 > radius2 )
		{
			return PhysicBody.EMPTY_RESULT;
		}
		final float halfChord = ( float ) Math.sqrt( radius2 - distance2 );
		return new float[] { projection - halfChord, projection + halfChord };
	}

	/**
	 * The receiver is the obstacle and oBox2 is the moving box. The result comes from oBox2's
	 * separating-axis test against this obstacle's world box.
	 */
	private CollisionResult rectifyPosition( OrientedBox oBox2 )
	{
		return oBox2.separatingAxisResult( getWorldBoundingBox() );
	}



	/**
	 * Moves this body so it sits flush behind a same-orientation body, then resolves collisions
	 * through translateBodyPosition. Outside debug overlay the given body is ignored and replaced
	 * by the nearest one from getClosestFurniture, with false returned if there is none. Both
	 * bodies are cast to FurnitureObj, so other types throw ClassCastException. An excluded target
	 * leaves a zero translation, yet translateBodyPosition still runs.
	 */
	public boolean alignBehind( PhysicBody physicBody, PhysicsMode physicMode, Model3D.Orientation orientation, Collection< ? extends PhysicBody > collection )
	{
		final OrientedBox worldBoundingBox = getWorldBoundingBox();
		// The getOrigin vector serves as this body's size in the proximity gate of
		// getClosestFurniture.
		Vector32 size = worldBoundingBox.getOrigin();
		if( !EditorScreen.debugOverlay )
		{
			physicBody = getClosestFurniture( Referencer.getInstance().getBodyList(), new Vector32( 0 ), size, new Vector32( 0 ), new Vector32( 0 ), orientation, collection );
			if( physicBody == null )
			{
				return false;
			}
		}
		Vector32 translation = new Vector32( 0 );
		if( !collection.contains( physicBody ) )
		{
			final OrientedBox otherBox = physicBody.getWorldBoundingBox();
			final Model3D.Orientation ownOrientation = ( ( FurnitureObj ) this ).orientation;
			final Model3D.Orientation otherOrientation = ( ( FurnitureObj ) physicBody ).orientation;
			// Differing orientations abort with false before any movement.
			if( ownOrientation != otherOrientation )
			{
				return false;
			}
			switch( otherOrientation.ordinal() )
			{
				case 0:
				{
					final Vector32 axisZ = otherBox.getAxisZ();
					axisZ.scale( -1 );
					// A ray from this body's corner along the reversed depth axis meets this
					// body's own box. The target point is the other corner pushed half the other
					// box's z extent along that axis, and the translation is the target minus the
					// hit point.
					final Ray2 ray2 = new Ray2( worldBoundingBox.getCorner(), axisZ );
					final Ray2.Length rayIntersection = worldBoundingBox.rayIntersection( ray2 );
					translation = otherBox.getCorner();
					final Vector32 halfDepth = new Vector32( axisZ );
					halfDepth.scale( otherBox.getOrigin().z / 2 );
					translation.addVector( halfDepth );
					translation.subVector( ray2.pointAt( rayIntersection.value ) );
					// Components where the axis is within 0.01 of zero are removed, and y is
					// always dropped. For axisZ = (0, 0, -1) the factors are (0, 0, 1), so only z
					// moves.
					final float factorX = GeometryUtils.isWithin( axisZ.x, 0, 0.01f ) ? 0 : 1;
					final float factorZ = GeometryUtils.isWithin( axisZ.z, 0, 0.01f ) ? 0 : 1;
					translation.scaleComponents( factorX, 0, factorZ );
					break;
				}
				case 1:
				{
					// Same construction as the case above, but along the reversed y axis using
					// half the other box's y extent, with z dropped.
					final Vector32 axisY = otherBox.getAxisY();
					axisY.scale( -1 );
					final Ray2 ray3 = new Ray2( worldBoundingBox.getCorner(), axisY );
					final Ray2.Length rayIntersection2 = worldBoundingBox.rayIntersection( ray3 );
					translation = otherBox.getCorner();
					final Vector32 halfHeight = new Vector32( axisY );
					halfHeight.scale( otherBox.getOrigin().y / 2 );
					translation.addVector( halfHeight );
					translation.subVector( ray3.pointAt( rayIntersection2.value ) );
					final float factorX = GeometryUtils.isWithin( axisY.x, 0, 0.01f ) ? 0 : 1;
					final float factorY = GeometryUtils.isWithin( axisY.y, 0, 0.01f ) ? 0 : 1;
					translation.scaleComponents( factorX, factorY, 0 );
					break;
				}
			}
			final float len = translation.len();
			// A translation longer than MAGNETISM_DISTANCE is zeroed rather than shortened, so
			// distant targets cause no snap.
			if( len > PhysicBody.MAGNETISM_DISTANCE )
			{
				translation.scale( 0 );
			}
		}
		return this.translateBodyPosition( translation, physicMode, collection );
	}

	/**
	 * <p>
	 * Applies the angle-rotation to this {@link PhysicBody}, snapping to possible collisions
	 * </p>
	 *
	 * @param rotationAxis The rotation axis
	 * @param rotationAngle The angle of rotation, in degrees
	 * @param rotationBasePoint The pivot point to rotate the object around
	 * @param excludePointer The items that should not be taken in account for collisions
	 * @return The corrected angle for the specified rotation, all possible collisions taken in account
	 */
	public float applyBodyRotation( Vector32 rotationAxis, float rotationAngle, Vector32 rotationBasePoint, InnerArray< ? extends PhysicBody > excludePointer )
	{
		// Tries to rotate this body around rotationBasePoint. Any body with a rotated box that the
		// trial rotation would hit clamps the angle to getMaximumAngle. Despite its name, exclude
		// holds the bodies that are not in excludePointer, which are the ones tested. The return
		// value is the angle last applied or granted, or 0 when a clamped rotation still collides.
		final CopyOnWriteArrayList< PhysicBody > bodyList = Referencer.getInstance().getBodyList();
		final InnerArray< PhysicBody > exclude = new InnerArray<>( 16 );
		final OrientedBox box = new OrientedBox();
		for( final PhysicBody physicBody : bodyList )
		{
			if( !excludePointer.contains( physicBody ) )
			{
				exclude.add( physicBody );
			}
		}
		// A zero angle counts as negative here.
		final int signum = ( rotationAngle > 0 ) ? 1 : -1;
		boolean rotated = false;
		for( InnerArray.InnerArrayIterator< PhysicBody > iterator = new InnerArray.InnerArrayIterator<>( exclude ); iterator.hasNext(); )
		{
			final Pickable next = iterator.next();
			final OrientedBox worldBoundingBox = next.getWorldBoundingBox();
			// The trial box is rebuilt from the current world box on every pass, so a clamp
			// applied by an earlier body is reflected in later tests.
			box.setFrom( getWorldBoundingBox() );
			final Matrix42 matrix4 = new Matrix42();
			matrix4.set( rotationBasePoint, tmpQuaternion.setFromAxis( rotationAxis, rotationAngle ) );
			box.transform( matrix4 );
			// The trial box is lowered by the base offset's y, and updateMatrix is called after
			// editing center directly.
			final float offsetY = -getOffsetBasePos().y;
			final Vector32 center = box.center;
			center.add( 0, offsetY, 0 );
			box.updateMatrix();
			// Bodies whose world box is not rotated are skipped entirely.
			if( worldBoundingBox.isRotated() )
			{
				boolean intersect;
				float angle;
				if( next.isARoom() )
				{
					// For rooms the test is inverted: still overlapping the room is fine, while
					// leaving it counts as a collision.
					if( worldBoundingBox.overlaps( box ) )
					{
						intersect = false;
						angle = 0;
					}
					else
					{
						intersect = true;
						angle = getMaximumAngle( getWorldBoundingBox(), worldBoundingBox, rotationAxis );
						rotated = true;
					}
				}
				else if( !box.separatingAxisResult( worldBoundingBox ).hasCollision() )
				{
					intersect = false;
					angle = 0;
				}
				else
				{
					intersect = true;
					angle = getMaximumAngle( getWorldBoundingBox(), worldBoundingBox, rotationAxis );
					rotated = true;
				}
				if( !intersect )
				{
					continue;
				}
				// Example: a requested -30 with a maximum of 12 gives angleSign 1 against signum
				// -1, so -12 is applied. A maximum of 1.5, under ROTATION_MARGIN, becomes 0.
				final int angleSign = ( angle >= 0 ) ? 1 : -1;
				if( Math.abs( angle ) < ROTATION_MARGIN || Float.isInfinite( angle ) )
				{
					angle = 0;
				}
				if( signum != angleSign )
				{
					angle *= -1;
				}
				rotateAround( rotationAxis, angle, rotationBasePoint );
				// The clamped rotation is checked again. If it still collides, it is undone and
				// the reported angle becomes 0.
				if( getWorldBoundingBox().separatingAxisResult( worldBoundingBox ).hasCollision() )
				{
					rotateAround( rotationAxis, -angle, rotationBasePoint );
					rotationAngle = 0;
				}
				else
				{
					rotationAngle = angle;
				}
			}
		}
		// The requested rotation is applied only when no tested body triggered a clamp. Otherwise
		// the clamped rotations above have already moved the body.
		if( !rotated )
		{
			rotateAround( rotationAxis, rotationAngle, rotationBasePoint );
		}
		return rotationAngle;
	}

	/**
	 * Returns the nearest snap candidate from getClosestFurniture and moves toward it only when a
	 * finite closestOffset was found. A candidate within 1 unit is returned without any move.
	 */
	public PhysicBody applyMagnetism( PhysicsMode physicMode, Model3D.Orientation orientation, InnerArray< ? extends PhysicBody > innerArray )
	{
		Vector32 size = new Vector32( 0 );
		final Vector32 otherSize = new Vector32( 0 );
		size.setVector( getWorldBoundingBox().getOrigin() );
		final CopyOnWriteArrayList< PhysicBody > bodyList = Referencer.getInstance().getBodyList();
		final Vector32 offset = new Vector32( 0 );
		final Vector32 closestOffset = new Vector32( 0 );
		final PhysicBody closestFurniture = getClosestFurniture( bodyList, offset, size, otherSize, closestOffset, orientation, innerArray );
		if( GeometryUtils.isFinite( closestOffset ) )
		{
			translateBodyPosition( closestOffset, physicMode, innerArray );
		}
		return closestFurniture;
	}

	/**
	 * Runs only if the garbage collector finalizes the object. Calling unRefBody or
	 * setPhysicMode(NO_PHYSIC) removes the body at a known point instead.
	 */
	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
		if( isPhysicalBody() )
		{
			unRefBody();
		}
	}

	public PhysicsMode getPhysicMode()
	{
		return physicMode;
	}

	public boolean isPhysicalBody()
	{
		return physicMode != PhysicsMode.NO_PHYSIC;
	}

	public boolean isPhysicalSupport()
	{
		return isPhysicalSupport;
	}

	public void refBody()
	{
		Referencer.addBody( this );
	}

	/**
	 * Order matters. The mode is set before refBody, and on the way out unRefBody runs before the
	 * mode is cleared, because unRefBody removes the body only while isPhysicalBody is still true.
	 */
	public void setPhysicMode( PhysicsMode physicMode )
	{
		if( physicMode != PhysicsMode.NO_PHYSIC )
		{
			this.physicMode = physicMode;
			refBody();
		}
		else
		{
			unRefBody();
			this.physicMode = physicMode;
		}
	}

	/**
	 * Turning support off leaves the physics mode and registration unchanged.
	 */
	public void setPhysicalSupport( boolean isPhysicalSupport )
	{
		this.isPhysicalSupport = isPhysicalSupport;
		if( isPhysicalSupport && !isPhysicalBody() )
		{
			setPhysicMode( PhysicsMode.BOX_COLLISION );
		}
	}

	/**
	 * <p>
	 * Move this body to a new location, not hitting the other Physical objects (Bounding Box)
	 * </p>
	 *
	 * @param vec3 the new position vector
	 * @param physicMode The Physic mode to use for collisions
	 * @param collection The items that should not be taken in account for collisions
	 * @return True if more than one collision pass was needed
	 */
	public boolean translateBodyPosition( Vector32 vec3, PhysicsMode physicMode, Collection< ? extends PhysicBody > collection )
	{
		// Tests the requested placement against every registered body not in collection, over
		// repeated passes. Each collision's correction is added to the moved box, and to the moved
		// hull in hull mode. The summed correction is added to vec3 and applied with setPosition.
		// The method returns false without moving when vec3 has no y but the corrections need one.
		// The returned flag is true only when at least two passes found collisions.
		final Iterable< PhysicBody > bodyList = Referencer.getInstance().getBodyList();
		final InnerArray< PhysicBody > kept = new InnerArray< PhysicBody >( 16 );
		for( PhysicBody physicBody : bodyList )
		{
			if( !collection.contains( physicBody ) )
			{
				kept.add( physicBody );
			}
		}
		// The normalized direction is used only as the ray direction of the hull expansion step.
		final Vector32 direction = new Vector32( vec3 );
		direction.normalize();
		final OrientedBox movedBox = getWorldBoundingBox().copy();
		movedBox.setCenterFromVector( vec3 );
		ConvexHull movedHull = null;
		// In hull mode a fresh hull copies this body's world hull, and requireNonNull throws
		// NullPointerException if there is none.
		if( physicMode == PhysicsMode.HULL_COLLISION )
		{
			final ConvexHull worldHull = getWorldHull();
			Objects.requireNonNull( worldHull );
			movedHull = new ConvexHull();
			movedHull.merge( worldHull );
			movedHull.translate( vec3 );
		}
		final Vector32 collisionVector = new Vector32( 0 );
		int iteration = 0;
		// Each pass checks all kept bodies. The loop ends on the first pass with no collision or
		// when MAX_ITERATION is hit.
		do
		{
			final InnerArray.InnerArrayIterator< PhysicBody > keptIterator = new InnerArray.InnerArrayIterator<>( kept );
			boolean collided = false;
			while( keptIterator.hasNext() )
			{
				final PhysicBody otherBody = keptIterator.next();
				CollisionResult result;
				// Rooms are containers: the moved box is projected on the three room axes and the
				// three box axes. Where it sticks out, the smaller of the two shifts that would
				// bring it back inside is accumulated.
				if( otherBody.isARoom() )
				{
					final OrientedBox worldBoundingBox = otherBody.getWorldBoundingBox();
					Objects.requireNonNull( worldBoundingBox );
					final Vector32 offset = new Vector32( 0 );
					final Vector32[] axes = { worldBoundingBox.axisX, worldBoundingBox.axisY, worldBoundingBox.axisZ, movedBox.axisX, movedBox.axisY, movedBox.axisZ };
					Float value = 0.0f;
					value.floatValue();
					value.floatValue();
					Float value2 = 0.0f;
					value2.floatValue();
					value2.floatValue();
					final Vector32[] roomCorners = worldBoundingBox.getCorners();
					final Vector32[] boxCorners = movedBox.getCorners();
					result = null;
					for( final Vector32 axis : axes )
					{
						float max = Float.NEGATIVE_INFINITY;
						float min = Float.POSITIVE_INFINITY;
						for( final Vector32 roomCorner : roomCorners )
						{
							min = Math.min( min, roomCorner.dotVector( axis ) );
							max = Math.max( max, roomCorner.dotVector( axis ) );
						}
						float min2 = Float.POSITIVE_INFINITY;
						float max2 = Float.NEGATIVE_INFINITY;
						for( final Vector32 boxCorner : boxCorners )
						{
							min2 = Math.min( min2, boxCorner.dotVector( axis ) );
							max2 = Math.max( max2, boxCorner.dotVector( axis ) );
						}
						// The moved box is wider than the room along this axis
						if( Math.abs( max2 - min2 ) > Math.abs( max - min ) )
						{
							result = CollisionResult.NO_COLLISION;
							break;
						}
						if( min > min2 || max2 > max )
						{
							// Example: room [0, 10] and box [8, 12] give shift 2 and otherShift 8,
							// so 2 is used. Moving the room corners by that amount keeps later
							// axes consistent.
							float shift = max2 - max;
							final float otherShift = min2 - min;
							// Written as a negated less-than, so equal magnitudes or NaN pick
							// otherShift.
							if( !( Math.abs( shift ) < Math.abs( otherShift ) ) )
							{
								shift = otherShift;
							}
							offset.add( axis.x * shift, axis.y * shift, axis.z * shift );
							for( final Vector32 roomCorner : roomCorners )
							{
								roomCorner.add( axis.x * shift, axis.y * shift, axis.z * shift );
							}
						}
					}
					if( result == null )
					{
						result = new CollisionResult( offset );
					}
					// The correction was measured by moving the room, so it is negated to move the
					// box instead. In the example it becomes -2, pulling the box back inside.
					if( result.hasCollision() )
					{
						result.translation.scale( -1 );
					}
				}
				else if( physicMode == PhysicsMode.HULL_COLLISION )
				{
					result = otherBody.rectifyPosition( movedHull, direction );
				}
				else
				{
					result = otherBody.rectifyPosition( movedBox );
				}
				// Corrections are applied one at a time, so later bodies in the same pass are
				// tested against the already corrected box.
				collided |= result.hasCollision();
				if( result.hasCollision() )
				{
					if( physicMode == PhysicsMode.HULL_COLLISION )
					{
						movedHull.translate( result.translation );
					}
					movedBox.setCenterFromVector( result.translation );
					collisionVector.addVector( result.translation );
				}
			}
			if( !collided )
			{
				break;
			}
		}
		while( iteration++ < MAX_ITERATION );
		// A move with zero y that collisions would push vertically is refused, leaving the body
		// where it was.
		if( vec3.y == 0.0f && collisionVector.y != 0.0f )
		{
			return false;
		}
		// A move with zero z drops any z correction.
		if( vec3.z == 0.0f )
		{
			collisionVector.z = 0;
		}
		final Vector32 position = new Vector32( vec3 );
		position.addVector( collisionVector );
		setPosition( position, true );
		// Trace: a clean first pass breaks with iteration 0. One colliding pass followed by a
		// clean one gives 1. Two colliding passes give 2, which returns true.
		return iteration > 1;
	}

	/**
	 * Removes this body from the referencer
	 */
	public void unRefBody()
	{
		if( isPhysicalBody() )
		{
			Referencer.removeBody( this );
		}
	}

	/**
	 * Tests movingHull against this body's world hull with a support-point simplex search on their
	 * point differences. The simplex lives in movingHull.points, which is cleared on entry. If the
	 * simplex is judged to enclose the origin, faces are expanded along the move direction and the
	 * penetration is the chosen face normal scaled by its distance plus 0.5. Otherwise
	 * NO_COLLISION is returned.
	 */
	private CollisionResult rectifyPosition( ConvexHull movingHull, Vector32 direction )
	{
		ConvexHull hull = getWorldHull();
		CollisionResult intersect = CollisionResult.NO_COLLISION;
		movingHull.points.clear();
		// Set once a simplex of the hull difference enclosing the origin has been found
		boolean originEnclosed = false;
		// Labeled block: break search leaves both loops at once and goes straight to the expansion
		// step.
		search:
		if( movingHull.hasExtent() && hull.hasExtent() )
		{
			// The first simplex point is the moving hull's extreme point along +x minus the other
			// hull's extreme point along -x.
			final Vector32 dir = new Vector32( 1, 0, 0 );
			ArrayList< Vector32 > localFarPoints = movingHull.findExtremePoints( dir );
			dir.scale( -1 );
			ArrayList< Vector32 > worldFarPoints = hull.findExtremePoints( dir );
			if( !localFarPoints.isEmpty() && !worldFarPoints.isEmpty() )
			{
				final Vector32 firstLocal = localFarPoints.get( 0 );
				Vector32 point = new Vector32( firstLocal );
				point.subVector( worldFarPoints.get( 0 ) );
				movingHull.points.add( point );
				final Vector32 opposite = new Vector32( point );
				opposite.scale( -1 );
				// The next search heads from that point back toward the origin.
				dir.setVector( opposite );
				final ArrayList< Vector32 > visited = new ArrayList<>();
				int iteration = 0;
				boolean expanded = false;
				while( iteration < 10 )
				{
					visited.add( point );
					localFarPoints = movingHull.findExtremePoints( dir );
					final Vector32 reversed = new Vector32( dir );
					reversed.scale( -1 );
					worldFarPoints = hull.findExtremePoints( reversed );
					final Vector32 local = localFarPoints.get( 0 );
					point = new Vector32( local );
					point.subVector( worldFarPoints.get( 0 ) );
					// A new point that does not pass the origin along dir means the hulls are
					// apart, so the result stays NO_COLLISION.
					if( point.dotVector( dir ) <= 0 )
					{
						break;
					}
					int localIndex = 0;
					int worldIndex = 0;
					// A repeated point is replaced by trying every pair of tied extreme points,
					// with the local index running fastest.
					while( visited.contains( point ) && localIndex < localFarPoints.size() && worldIndex < worldFarPoints.size() )
					{
						final Vector32 candidate = localFarPoints.get( localIndex );
						point = new Vector32( candidate );
						point.subVector( worldFarPoints.get( worldIndex ) );
						if( ++localIndex == localFarPoints.size() )
						{
							++worldIndex;
							localIndex = 0;
						}
					}
					// Since && binds tighter than ||, this fires when the point is still a repeat
					// or when both candidate lists are exhausted. Either way the search stops and
					// treats the origin as enclosed.
					if( visited.contains( point ) || localIndex == localFarPoints.size() && worldIndex == worldFarPoints.size() )
					{
						originEnclosed = true;
						break search;
					}
					movingHull.points.add( point );
					// Once the simplex has been grown on purpose and holds four points, the tests
					// are skipped and it is accepted as enclosing.
					if( !expanded || movingHull.points.size() != 4 )
					{
						final int size = movingHull.points.size();
						boolean containsOrigin;
						// Line case: if the origin lies beyond the last point toward the first,
						// the new direction is edge x toOrigin x edge, which is perpendicular to
						// the edge. Otherwise the first point is dropped and the search aims
						// straight at the origin. A zero direction means the origin lies on the
						// line.
						if( size == 2 )
						{
							final Vector32 last = new Vector32( movingHull.points.get( 1 ) );
							final Vector32 first = new Vector32( movingHull.points.get( 0 ) );
							final Vector32 edge = new Vector32( first );
							edge.subVector( last );
							final Vector32 toOrigin = new Vector32( last );
							toOrigin.scale( -1 );
							if( edge.dotVector( toOrigin ) > 0 )
							{
								final Vector32 perpendicular = new Vector32( edge );
								perpendicular.crossVector( toOrigin );
								perpendicular.crossVector( edge );
								dir.setVector( perpendicular );
							}
							else
							{
								movingHull.points.remove( first );
								dir.setVector( toOrigin );
							}
							containsOrigin = dir.isZero();
						}
						else if( size == 3 )
						{
							final Vector32 pointC = new Vector32( movingHull.points.get( 2 ) );
							final Vector32 pointB = new Vector32( movingHull.points.get( 1 ) );
							final Vector32 pointA = movingHull.points.get( 0 );
							final Vector32 split = movingHull.splitFace( pointC, pointB, new Vector32( pointA ), dir );
							containsOrigin = split != null && new Separation( split, pointC ).distance == 0.0f;
						}
						else if( size == 4 )
						{
							final Vector32 pointD = new Vector32( movingHull.points.get( 3 ) );
							final Vector32 pointC = new Vector32( movingHull.points.get( 2 ) );
							final Vector32 pointB = new Vector32( movingHull.points.get( 1 ) );
							final Vector32 pointA = new Vector32( movingHull.points.get( 0 ) );
							final float determinant = movingHull.computeDeterminant( pointD, pointC, pointB, pointA );
							final int sign = ( determinant > 0 ) ? 1 : ( ( determinant < 0 ) ? -1 : 0 );
							final float determinant2 = movingHull.computeDeterminant( pointD, pointC, pointB, new Vector32( 0 ) );
							int faceSign = ( determinant2 > 0 ) ? 1 : ( ( determinant2 < 0 ) ? -1 : 0 );
							if( faceSign != sign && faceSign != 0 )
							{
								movingHull.splitFace( pointD, pointC, pointB, dir );
								movingHull.points.remove( pointA );
								containsOrigin = false;
							}
							else
							{
								final float determinant3 = movingHull.computeDeterminant( pointD, pointC, new Vector32( 0 ), pointA );
								faceSign = ( determinant3 > 0 ) ? 1 : ( ( determinant3 < 0 ) ? -1 : 0 );
								if( faceSign != sign && faceSign != 0 )
								{
									movingHull.splitFace( pointD, pointC, pointA, dir );
									movingHull.points.remove( pointB );
									containsOrigin = false;
								}
								else
								{
									final float determinant4 = movingHull.computeDeterminant( pointD, new Vector32( 0 ), pointB, pointA );
									faceSign = ( determinant4 > 0 ) ? 1 : ( ( determinant4 < 0 ) ? -1 : 0 );
									if( faceSign != sign && faceSign != 0 )
									{
										movingHull.splitFace( pointD, pointB, pointA, dir );
										movingHull.points.remove( pointC );
										containsOrigin = false;
									}
									else
									{
										final float determinant5 = movingHull.computeDeterminant( new Vector32( 0 ), pointC, pointB, pointA );
										faceSign = ( determinant5 > 0 ) ? 1 : ( ( determinant5 < 0 ) ? -1 : 0 );
										if( faceSign != sign && faceSign != 0 )
										{
											movingHull.splitFace( pointC, pointB, pointA, dir );
											movingHull.points.remove( pointD );
											containsOrigin = false;
										}
										else
										{
											containsOrigin = true;
										}
									}
								}
							}
						}
						else
						{
							containsOrigin = false;
						}
						if( !containsOrigin )
						{
							++iteration;
							continue;
						}
						// An enclosing simplex with fewer than four points is grown in a new
						// direction. Two points use an axis where the edge component is zero, for
						// example edge (0, 2, 3) gives (1, 0, 0). Three points use the face
						// normal.
						final int newSize = movingHull.points.size();
						if( newSize != 4 )
						{
							if( newSize == 2 )
							{
								final Vector32 first = movingHull.points.get( 0 );
								final Vector32 edge = new Vector32( first );
								edge.subVector( movingHull.points.get( 1 ) );
								if( edge.x == 0.0f )
								{
									dir.setValues( 1, 0, 0 );
								}
								else if( edge.y == 0.0f )
								{
									dir.setValues( 0, 1, 0 );
								}
								else if( edge.z == 0.0f )
								{
									dir.setValues( 0, 0, 1 );
								}
								else
								{
									dir.setValues( edge.x, edge.y, -edge.z );
								}
							}
							else
							{
								final Vector32 second = movingHull.points.get( 1 );
								final Vector32 edge1 = new Vector32( second );
								edge1.subVector( movingHull.points.get( 2 ) );
								final Vector32 first = movingHull.points.get( 0 );
								final Vector32 edge2 = new Vector32( first );
								edge2.subVector( movingHull.points.get( 2 ) );
								edge2.crossVector( edge1 );
								dir.setVector( edge2 );
							}
							// Marks the deliberate growth, so the next four-point simplex is
							// accepted at the check above.
							expanded = true;
							++iteration;
							continue;
						}
					}
					// Reached when a four-point simplex passed every face test or was accepted
					// after growth.
					originEnclosed = true;
					break search;
				}
			}
		}
		if( originEnclosed )
		{
			// Expand the faces around the origin to find the penetration vector
			final Vector32 searchDirection = new Vector32( direction );
			final ArrayList< ConvexHull.Triangle > closedFaces = new ArrayList<>();
			final ArrayList< ConvexHull.Triangle > openFaces = new ArrayList<>();
			final ArrayList< Vector32 > points = movingHull.points;
			final ArrayList< Vector32 > visited = new ArrayList<>( points );
			Vector32 penetration = null;
			for( int iteration = 0; iteration < 10; ++iteration )
			{
				final int size = movingHull.points.size();
				for( int first = 0; first < size; ++first )
				{
					final Vector32 vertex = movingHull.points.get( first );
					// Builds triangles from each vertex and index-wrapped neighbours. With four
					// points and first = 0 this gives (0, 1, 2) and (0, 2, 3). Faces already open
					// or closed are not added again.
					for( int index = first; index < size - 2 + first; ++index )
					{
						final int second = ( index < size - 1 ) ? ( index % ( size - 1 ) + 1 ) : ( index % ( size - 1 ) );
						final int third = ( index < size - 2 ) ? ( index % ( size - 2 ) + 2 ) : ( index % ( size - 2 ) );
						final ConvexHull.Triangle face = new ConvexHull.Triangle( vertex, movingHull.points.get( second ), movingHull.points.get( third ) );
						if( !openFaces.contains( face ) && !closedFaces.contains( face ) )
						{
							openFaces.add( face );
						}
					}
				}
				searchDirection.normalize();
				final Vector32 faceNormal = new Vector32( 0 );
				final Vector32 closestNormal = new Vector32( 0 );
				float closestDistance = Float.POSITIVE_INFINITY;
				final ConvexHull.Triangle closestFace = new ConvexHull.Triangle();
				final Vector32 rayOrigin = new Vector32( 0 );
				final Vector32 rayDirection = new Vector32( 0 );
				float closestOffset = 0.0f;
				for( final ConvexHull.Triangle face : openFaces )
				{
					if( !closedFaces.contains( face ) )
					{
						final Vector32 vertex1 = face.vertex1;
						final Vector32 vertex2 = face.vertex2;
						final Vector32 vertex3 = face.vertex3;
						Vector32 normal = new Vector32( vertex2 );
						normal.subVector( vertex1 );
						final Vector32 edge = new Vector32( vertex3 );
						edge.subVector( vertex1 );
						normal.crossVector( edge );
						normal.normalize();
						// Each normal is flipped to face the same side as the search direction.
						if( searchDirection.dotVector( normal ) < 0.0f )
						{
							normal.scale( -1.0f );
						}
						normal.normalize();
						final float planeOffset = -normal.dotVector( vertex1 );
						faceNormal.setVector( normal );
						rayOrigin.setVector( new Vector32( 0 ) );
						rayDirection.setVector( searchDirection );
						rayDirection.normalize();
						// Ray-plane hit from the origin: t = -(o·n + d) / (dir·n). A parallel ray
						// counts only when it lies in the plane, giving 0; otherwise the length is
						// unlimited.
						final float denominator = rayDirection.dotVector( faceNormal );
						final Ray2.Length length;
						if( denominator != 0.0f )
						{
							final float distance = -( rayOrigin.dotVector( faceNormal ) + planeOffset ) / denominator;
							length = new Ray2.Length( distance );
						}
						else if( rayOrigin.dotVector( faceNormal ) == 0.0f )
						{
							length = new Ray2.Length( 0 );
						}
						else
						{
							length = Ray2.Length.unlimited;
						}
						if( length.isValid() )
						{
							final float value = length.value;
							final Vector32 hit = new Vector32( rayDirection );
							hit.scale( value );
							hit.addVector( rayOrigin );
							if( hit.len() < closestDistance )
							{
								final Vector32 edge1 = new Vector32( face.vertex2 );
								edge1.subVector( face.vertex1 );
								final Vector32 edge2 = new Vector32( face.vertex3 );
								edge2.subVector( face.vertex2 );
								final Vector32 edge3 = new Vector32( face.vertex1 );
								edge3.subVector( face.vertex3 );
								final Vector32 toHit1 = new Vector32( hit );
								toHit1.subVector( face.vertex1 );
								final Vector32 toHit2 = new Vector32( hit );
								toHit2.subVector( face.vertex2 );
								final Vector32 toHit3 = new Vector32( hit );
								toHit3.subVector( face.vertex3 );
								edge1.crossVector( toHit1 );
								edge2.crossVector( toHit2 );
								edge3.crossVector( toHit3 );
								// The hit point lies inside the face
								if( edge1.dotVector( edge2 ) >= 0.0f && edge1.dotVector( edge3 ) >= 0.0f )
								{
									closestNormal.setVector( faceNormal );
									closestDistance = hit.len();
									closestFace.set( face.vertex1, face.vertex2, face.vertex3 );
									closestOffset = planeOffset;
								}
							}
						}
					}
				}
				// The chosen face is closed, so the next pass cannot pick it again. The simplex is
				// reset to its three vertices in reverse order before the support search along its
				// normal.
				closedFaces.add( closestFace );
				openFaces.remove( closestFace );
				movingHull.points.clear();
				final ArrayList< Vector32 > hullPoints = movingHull.points;
				final List< Vector32 > faceVertices = Arrays.asList( closestFace.vertex3, closestFace.vertex2, closestFace.vertex1 );
				hullPoints.addAll( new ArrayList<>( faceVertices ) );
				final ArrayList< Vector32 > localFarPoints = movingHull.findExtremePoints( closestNormal );
				final Vector32 opposite = new Vector32( closestNormal );
				opposite.scale( -1 );
				final ArrayList< Vector32 > worldFarPoints = hull.findExtremePoints( opposite );
				final Vector32 local = localFarPoints.get( 0 );
				Vector32 support = new Vector32( local );
				support.subVector( worldFarPoints.get( 0 ) );
				int localIndex = 0;
				int worldIndex = 0;
				// A support point already seen and already in the simplex is replaced by other
				// tied extreme-point pairs while any remain.
				while( visited.contains( support ) && movingHull.points.contains( support ) && localIndex < localFarPoints.size() && worldIndex < worldFarPoints.size() )
				{
					final Vector32 candidate = localFarPoints.get( localIndex );
					support = new Vector32( candidate );
					support.subVector( worldFarPoints.get( worldIndex ) );
					if( ++localIndex == localFarPoints.size() )
					{
						++worldIndex;
						localIndex = 0;
					}
				}
				// Converged when the support point's projection on the face normal matches the
				// face's distance within 0.01. Otherwise a new, unseen support point is added and
				// the faces are rebuilt.
				if( !( Math.abs( support.dotVector( closestNormal ) - Math.abs( closestOffset ) ) < 0.01f ) )
				{
					if( !movingHull.points.contains( support ) && !visited.contains( support ) )
					{
						movingHull.points.add( support );
						visited.add( support );
					}
					continue;
				}
				// Example: plane offset -3 gives a penetration of length 3 + 0.5 = 3.5 along the
				// face normal.
				penetration = ( Vector32 ) new Vector32( closestNormal ).scale( Math.abs( closestOffset ) + 0.5f );
				break;
			}
			intersect = new CollisionResult( penetration );
		}
		return intersect;
	}
}
