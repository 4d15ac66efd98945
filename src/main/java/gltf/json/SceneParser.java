/*
 * Reads path commands in one pass over the inherited reader, keeping one character of lookahead in
 * current: each loop turn takes a command letter, advances past it and reads that command's
 * numbers through readNumber. The open flag records whether a contour has been started and not yet
 * handed to the builder, so M, Z and the end of input can pair each contour with exactly one
 * endPath. The builder field must be set before parse is called.
 */
package gltf.json;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

/**
 * Reads SVG path data (the "path" string of a profile mesh) from the reader and reports each
 * command to the builder: a subpath (M/m) opens a contour with closePath, Z/z closes it back to
 * its first point with beginPath and hands it over with endPath. A contour left open at the end
 * is handed over too. Curves keep only their end point.
 */
public class SceneParser extends JsonScanner {

    public PathBuilder builder;

    public void parse() throws IOException {
        // True from a move until the contour is closed by Z or handed over by the next move; it
        // starts false, so a leading Z does nothing.
        boolean open = false;
        // Primes the lookahead; on empty input read gives -1, the loop never runs and the builder
        // gets no calls.
        current = reader.read();
        skipSpaces();
        while (current != -1) {
            final int command = current;
            // The lookahead moves past the command letter first, so readNumber starts on the
            // command's first argument.
            current = reader.read();
            skipSpaces();
            switch (command) {
                case 'M':
                case 'm':
                    // A second move while a contour is open hands that contour over before a new
                    // one starts.
                    if (open) builder.endPath();
                    // closePath puts the cursor back to the origin; a relative move starts from the
                    // current point, where the last contour ended.
                    final float fromX = command == 'm' ? builder.cursor.x : 0, fromY = command == 'm' ? builder.cursor.y : 0;
                    builder.closePath();
                    open = true;
                    // Java evaluates arguments left to right, so x is read before y. Example: with
                    // the cursor at (10,0), "m 5 5" moves to (15,5).
                    builder.moveTo(fromX + readNumber(), fromY + readNumber());
                    // Extra pairs after a move become lines. "M 0 0 10 0 10 10" gives moveTo(0,0),
                    // lineTo(10,0) and lineTo(10,10).
                    while (isNumberStart()) {
                        if (command == 'M') builder.lineTo(readNumber(), readNumber());
                        else builder.relativeLineTo(readNumber(), readNumber());
                    }
                    break;
                case 'L':
                case 'l':
                    // The do-while reads at least one set of arguments, so a bare "L" goes
                    // straight to readNumber with a non-number in current.
                    do {
                        if (command == 'L') builder.lineTo(readNumber(), readNumber());
                        else builder.relativeLineTo(readNumber(), readNumber());
                    } while (isNumberStart());
                    break;
                case 'H':
                case 'h':
                    do {
                        if (command == 'H') builder.horizontalTo(readNumber());
                        else builder.relativeHorizontalTo(readNumber());
                    } while (isNumberStart());
                    break;
                case 'V':
                case 'v':
                    do {
                        if (command == 'V') builder.verticalTo(readNumber());
                        else builder.relativeVerticalTo(readNumber());
                    } while (isNumberStart());
                    break;
                case 'C':
                case 'c':
                case 'S':
                case 's':
                case 'Q':
                case 'q':
                    // C/c carry two control points (four numbers) and S/s and Q/q carry one; these
                    // are read and dropped. "C 1 1 2 2 3 3" skips four numbers and then calls
                    // curveTo(3,3).
                    final int controls = (command == 'C' || command == 'c') ? 2 : 1;
                    do {
                        for (int i = 0; i < controls; i++) {
                            readNumber();
                            readNumber();
                        }
                        if (Character.isUpperCase(command)) builder.curveTo(readNumber(), readNumber());
                        else builder.relativeLineTo(readNumber(), readNumber());
                    } while (isNumberStart());
                    break;
                case 'Z':
                case 'z':
                    // A Z with no open contour, such as a second Z in a row, is ignored.
                    if (open) {
                        builder.beginPath();
                        builder.endPath();
                        open = false;
                    }
                    break;
                // Any other character, including letters not listed here, goes to unexpected.
                default:
                    unexpected(command);
            }
            skipSpaces();
        }
        // Input that ends without Z still hands its last contour over.
        if (open) builder.endPath();
    }

    /**
     * Reports a read failure; parsing stops where it was.
     */
    public void error(String message) {
        // Gdx.app is null when no libGDX application is running, and the message is then dropped;
        // String.valueOf prints a null message as "null".
        if (Gdx.app != null) Gdx.app.error("SceneParser", String.valueOf(message));
    }

    public boolean isNumberStart() {
        // A sign, a dot or a digit can start a number; a leading "e" cannot.
        return current == '-' || current == '+' || current == '.' || (current >= '0' && current <= '9');
    }

    public float readNumber() {
        if (!isNumberStart()) unexpected(current);
        final StringBuilder number = new StringBuilder();
        if (current == '-' || current == '+') {
            number.append((char) current);
            current = reader.read();
        }
        // Only one dot is accepted per number, so "1.5.5" reads as 1.5 and then, on the next call,
        // .5.
        boolean dot = false;
        while ((current >= '0' && current <= '9') || (current == '.' && !dot)) {
            if (current == '.') dot = true;
            number.append((char) current);
            current = reader.read();
        }
        // Either exponent letter is stored as "e": "2E-3" becomes "2e-3", which parses to 0.002.
        if (current == 'e' || current == 'E') {
            number.append('e');
            current = reader.read();
            if (current == '-' || current == '+') {
                number.append((char) current);
                current = reader.read();
            }
            while (current >= '0' && current <= '9') {
                number.append((char) current);
                current = reader.read();
            }
        }
        skipSpacesAndComma();
        try {
            // A lone sign or dot, or an exponent with no digits such as "1e", makes parseFloat
            // throw.
            return Float.parseFloat(number.toString());
        } catch (NumberFormatException e) {
            fail("number.invalid " + number);
            // If fail returns instead of throwing, the bad number reads as 0.
            return 0;
        }
    }
}
