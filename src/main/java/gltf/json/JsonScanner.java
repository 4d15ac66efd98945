/*
 * Base for a character-level JSON scanner: CharReader walks a string and counts lines, and
 * subclasses keep the lookahead character in current, advancing it with reader.read(). The skip
 * helpers build on that convention, and fail reports the reader's current line.
 */
package gltf.json;

import java.io.Reader;

public abstract class JsonScanner {

    public static class CharReader extends Reader {

        public int position = 0;
        public int line = 1;
        public int length;
        public String text;

        public CharReader(String raw) {
            text = raw;
            length = text.length();
        }

        @Override
        public void close() {
            text = null;
        }

        @Override
        public int read() {
            // Returns -1 at end of text; a lone CR or a CR LF pair comes back as one '\n' and
            // counts one line, so "a\r\nb" yields 'a', '\n', 'b' and leaves line at 2.
            int ch = (length == position) ? -1 : text.charAt(position++);

            switch (ch) {
                case '\r': {
                    line++;
                    ch = '\n';

                    int lc = (length == position) ? -1 : text.charAt(position);

                    if (lc == '\n') {
                        position++;
                    }
                    break;
                }
                case '\n': {
                    line++;
                    break;
                }
            }
            return ch;
        }

        @Override
        public int read(char[] buffer, int offset, int length) {
            if (length == 0) {
                return 0;
            }

            // This local shadows the position field and indexes the output array.
            int position = offset;
            int ch = read();

            // Gives -1 only when nothing could be read; otherwise it gives the number of chars
            // read, which stops early at end of text.
            if (ch == -1) {
                return -1;
            }

            do {
                buffer[position++] = (char) ch;
            } while (position - offset < length && (ch = read()) != -1);

            return position - offset;
        }

    }

    public CharReader reader;
    public int current;

    public void fail(String message) {
        // The column is always passed as 0.
        throw new ParseException2(message, reader.line, 0);
    }

    public void unexpected(int code) {
        fail("character.unexpected Current : " + code);
    }

    /**
     * Skips whitespace, then at most one comma together with the whitespace after it.
     */
    public void skipSpacesAndComma() {
        while (true) {
            switch (current) {
                case ' ':
                case '\n':
                case '\r':
                case '\t': {
                    current = reader.read();
                    continue;
                }
                case ',': {
                    do {
                        current = reader.read();
                    } while (current == ' ' || current == '\n' || current == '\r' || current == '\t');
                    return;
                }
            }
            return;
        }

    }

    public void skipSpaces() {
        while (current == ' ' || current == '\n' || current == '\r' || current == '\t') {
            current = reader.read();
        }
    }
}
