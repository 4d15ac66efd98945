/*
 * Holds the path of an environment file whose load result is a Light.
 */
package model.context;

import app.render.light.Light;
import model.params.Factory;

/**
 * Load parameters of a lighting environment file.
 */
public class EnvParams extends Factory<Light> {

    public final String path;

    public EnvParams(String path) {
        this.path = path;
    }
}
