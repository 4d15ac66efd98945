/*
 * Cylinder parameters added to Primitive's fields, with divisions defaulting to six.
 */
package gfx.model;

public class CylinderShape extends Primitive {

    public int divisions = 6;
    public float radius;
    public float height;

}
