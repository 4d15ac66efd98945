/*
 * Extends Item with mutable bounds, grid position, origin, extent and label fields, all null until
 * assigned.
 */
package d.a.a.b.g.geometry;

public class DetailedItem extends Item {
    public static interface Factory<T extends DetailedItem> extends Item.Factory<T> {}

    public FloatPoint minBound, maxBound;
    public IntPoint gridPos;
    public Vector32 origin;
    public Vector32 extent;
    public String label;
}
