/*
 * Serializable value that carries a line shape as a single data string, fixed at construction and
 * exposed through a final field.
 */
package app.editor.line;

import com.badlogic.gdx.math.Vector2;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class LineShape implements Serializable {

    /**
     * Final, so the text cannot change after construction.
     */
    public final String data;

    public LineShape(List<Vector2> points, String data) {
        Lists.newArrayList(points);
        this.data = data;
    }

}
