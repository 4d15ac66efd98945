/*
 * Contract for objects that can report their height as an int.
 */
package image.buffer;

public interface Dimensioned<T>
{
    public int getHeight();
    
}
