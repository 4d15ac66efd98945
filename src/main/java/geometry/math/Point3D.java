/*
 * Mutable float triple used as a point or a vector; the mutating methods change this instance in
 * place and return it so calls can be chained, while distanceTo and toString leave it unchanged.
 */
package geometry.math;

public class Point3D
{
    public float x;
    public float y;
    public float z;

    public Point3D(float x, float y)
    {
        this.x = x;
        this.y = y;
        this.z = 0f;
    }

    public Point3D(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D(Point3D p) { this.copyFrom(p); }

    public Point3D() { this(0f, 0f, 0f); }
    
    public boolean isNull() {
        return false;
    }

    public float distanceTo( Point3D p )
    {
        return (float) Math.sqrt( Math.pow( p.x - this.x , 2) + Math.pow( p.y - this.y , 2) + Math.pow( p.z - this.z , 2) );
    }

    public Point3D normalize()
    {
        // Also usable to normalize vectors ;)
        float d = 0.00000001F + (float) Math.sqrt
            ( Math.pow( x , 2 ) + Math.pow( y , 2 ) + Math.pow( z , 2 ) );
        // The tiny constant added to the length keeps a zero vector at (0,0,0) instead of dividing
        // by zero; (3,4,0) gives a length near 5 and becomes (0.6,0.8,0).
        x = x / d;
        y = y / d;
        z = z / d;
        return this;
    }

    /**
     * Keeps the current z and replaces only x and y.
     */
    public Point3D setXY( float x, float y ) {
        float z = this.z;
        set( x, y, z);
        return this;
    }

    public Point3D set( float x, float y, float z )
    {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3D copyFrom( Point3D p )
    {
        return set( p.x, p.y, p.z );
    }

    /**
     * Subtracts component by component in place, so the caller's point is overwritten.
     */
    public Point3D subtract( Point3D  direction )
    {
        this.set(
            this.x - direction.x,
            this.y - direction.y,
            this.z - direction.z );
        return this;
    }

    public String toString() {
        return String.format(
                "[ Point ( %5f ; %5f ; %5f ) %s] " ,
                this.x ,
                this.y ,
                this.z ,
                this.isNull() ? "null " : "" );
    }
}
