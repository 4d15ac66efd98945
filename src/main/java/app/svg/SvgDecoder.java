package app.svg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d.d.a.p.o;
import d.d.a.p.q;
import d.d.a.p.u.w;
import d.d.a.p.w.b;
import d.e.a.g;
import d.e.a.i;
import d.e.a.j;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses any input stream as SVG; handles() always answers true, so a non-SVG stream only fails
 * later, during decoding.
 */
public class SvgDecoder implements q<InputStream, g> {
    @Override
    public boolean a(@NonNull InputStream source, @NonNull o options) {
        return true;
    }

    @Nullable
    @Override
    public w<g> b(@NonNull InputStream source, int width, int height,
                      @NonNull o options) throws IOException {
        try {
            g svg = new j().h(source, true);
            return new b<>(svg);
        } catch (i ex) {
            // Wrapping the parse exception in IOException keeps the declared failure type of the
            // decoder contract.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
