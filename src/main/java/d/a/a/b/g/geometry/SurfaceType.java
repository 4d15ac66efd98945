/*
 * Surface kinds; only floor and wall are not marked deprecated.
 */
package d.a.a.b.g.geometry;

public enum SurfaceType {
    floor,
    wall,

    @Deprecated
    ceiling,
    @Deprecated
    floor_and_wall,
    @Deprecated
    wall_or_ceiling,
    @Deprecated
    floor_or_wall_or_ceiling;
}
