/*
 * Glide decoder that parses an SVG document from a stream with AndroidSVG and wraps it as a Glide
 * resource. It claims every stream, and parse errors become IOException so Glide treats them as a
 * failed load.
 */
package app.svg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Accepts any stream without inspecting it, so which sources reach this decoder is decided
        // by how it is registered with Glide.
        return true;
    }

    @Nullable
    @Override
    public Resource<SVG> decode(@NonNull InputStream source, int width, int height,
                      @NonNull Options options) throws IOException {
        // The requested width and height are not used; the parsed SVG keeps its own document size.
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
