package image.buffer;

import boofcv.struct.image.Planar;
import boofcv.struct.image.GrayU8;

/**
 * Wraps a Planar buffer of GrayU8 bands. Width and height are read from the buffer, not stored here.
 */
public class ImageBuffer implements Dimensioned<Planar<GrayU8>>
{
    public Planar<GrayU8> buffer;
    
    public ImageBuffer( int width, int height, int nbChannel )
    {
        this.buffer = new Planar<GrayU8>(GrayU8.class, width, height, nbChannel);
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
