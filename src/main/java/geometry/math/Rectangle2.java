/*
 * Integer rectangle whose setBounds rejects a negative width or height.
 */
package geometry.math;

public class Rectangle2 {

	public int x;
	public int y;

	public int width;
	public int height;

	public Rectangle2() {
		 this.setBounds(0, 0, 0, 0);
	}

	public void setBounds(int x,int y,int w,int h) {
		this.x = x;
		this.y = y;

		// x and y are assigned before these checks, so a rejected call still moves the origin
		// while keeping the old size.
		if ( w < 0 )
			throw new IllegalArgumentException("Rectangle : width must be >= 0");
		if ( h < 0 )
			throw new IllegalArgumentException("Rectangle : height must be >= 0");

		this.width = w;
		this.height = h;
	}
	
	public String toString() {
		return String.format("[ Rectangle = %d %d %d %d ]" , this.x , this.y , this.width , this.height );
	}
}
