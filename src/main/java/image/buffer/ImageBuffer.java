package image.buffer;

import p1.f.m.e0;
import p1.f.m.l;

/**
 * Wraps an e0 buffer of l elements. Width and height are read from the buffer, not stored here.
 */
public class ImageBuffer implements Dimensioned<e0<l>>
{
    public e0<l> buffer;
    
    public ImageBuffer( int width, int height, int nbChannel )
    {
        this.buffer = new e0<l>(l.class, width, height, nbChannel);
    }

    public int getWidth()
    {
        return this.buffer.width;
    }

    @Override
    public int getHeight()
    {
        return this.buffer.height;
    }
    
}
