package model.context;

import model.params.Factory;

/**
 * Load parameters of a lighting environment file.
 */
public class EnvParams extends Factory {

    public final String path;

    public EnvParams(String path) {
        this.path = path;
    }
}
