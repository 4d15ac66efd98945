package model.context;

import model.params.Factory;

/**
 * Load parameters of an OBJ model: the folder that its MTL file and textures are read from.
 */
public class MtlContext extends Factory {
}
