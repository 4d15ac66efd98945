/*
 * Declares the contract for a node group: lifecycle calls, matching against a texture and a list
 * of key names, and lookup or creation of value sinks keyed by name and attribute type.
 */
package app.render.model.node;

import app.collections.InnerArray;
import app.render.shader4.SceneShaderPass.StencilSetting;
import model.data.Animation2;
import model.data.attribute.AttributeType;
import graphics.ext.TextureBase;

public interface NodeOps {
    void reset();

    boolean matches(TextureBase handler, InnerArray<String> keys);

    void end();

    boolean isActive();

    void setIndex(String key, int value);

    void setOptions(Animation2 value);

    boolean hasKey(String key, AttributeType type);

    StencilSetting getShader();

    ValueSink findBinding(String key, AttributeType type);

    ValueSink createBinding(String key, AttributeType type);


    InnerArray<String> getNames();
}
