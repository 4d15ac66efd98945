/*
 * Mutable transform and look data: position, rotation and scale vectors, an opacity and a Pixmap
 * texture. The copy constructor copies each vector but shares the same texture object.
 */
package app.render.model;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;

public class Material2 {
    public Vector3 position;
    public Vector3 rotation;
    public Vector3 scale;
    public float opacity;
    public Pixmap texture;

    public Material2() {
        position = Vector3.Zero.cpy();
        rotation = Vector3.Zero.cpy();
        // Scale starts at zero on every axis, not one, and opacity starts at 0.
        scale = Vector3.Zero.cpy();
    }

    public Material2(Material2 copy) {
        position = copy.position.cpy();
        rotation = copy.rotation.cpy();
        scale = copy.scale.cpy();
        opacity = copy.opacity;
        texture = copy.texture;
    }

}
