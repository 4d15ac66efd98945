/*
 * Plain holder that pairs a vertex and a fragment shader source with a quality value; its fields
 * stay public and mutable after construction.
 */
package app.render.shader.filter;

import app.ui.editor.EditorScene.Quality;

public class ShaderProgramSource {

    public Quality factory;
    public String vertexSource;
    public String fragmentSource;

    public ShaderProgramSource(Quality factory, String vertexSource, String fragmentSource) {
        super();
        this.factory = factory;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

}
