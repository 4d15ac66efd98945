/*
 * Draws background model instances with a ModelBatch whose shader is chosen on each call.
 * renderObject reads the Holder's option and looks up the ShaderCallback registered for it. That
 * callback loads any payload into its shader and queues the instance with it. A frame runs
 * begin(camera), then renderObject for each node, then end, which flushes the batch. skyState,
 * arState and textureState must be assigned before the NV12, YV12 and RGBA options are rendered.
 */
package app.render.scene;

import app.assets.AssetLoader2.SyncLoader;
import app.feature.TypeMismatchException;
import app.render.scene2.Pointer;
import app.render.shader4.BackgroundShaderPass;
import app.render.model.node.NodeBase;
import app.render.shader.basic.ModelDataShader;
import app.render.shader.basic.ModelProxyShader;
import app.render.shader.basic.PointShader;
import app.render.shader.basic.SpriteShader;
import app.render.shader.basic.TextureShader;
import app.render.shader.basic.VertexColorShader;
import app.scene.model.ModelSceneInstance;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import java.util.EnumMap;

public class ModelRenderer extends RenderStateBase implements BackgroundShaderPass {

    public interface ShaderCallback {
        void render(ModelInstance instance, Holder renderState);
    }

    public final ModelBatch modelBatch;

    /**
     * Not set by the constructor; dispose skips each one while it is null.
     */
    public ModelDataShader skyState;
    public ModelProxyShader arState;
    public SpriteShader textureState;
    public final TextureShader spriteState;
    public final VertexColorShader passState;
    public final PointShader pointCloudState;

    /**
     * Filled in the constructor with six options, each mapped to a callback that holds this
     * renderer.
     */
    public final EnumMap<ShaderKind, ShaderCallback> shaderCallbacks = new EnumMap<>(ShaderKind.class);

    public ModelRenderer() {
        // The binder starts at texture unit 1, so its round-robin binding never uses unit 0.
        super(new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.ROUNDROBIN, 1)));
        this.spriteState = new TextureShader(0);
        this.passState = new VertexColorShader();
        this.pointCloudState = new PointShader();

        this.shaderCallbacks.put(ShaderKind.BACKGROUND3D_SHADER, new Background3dRenderer(this));
        this.shaderCallbacks.put(ShaderKind.BACKGROUNDAR_SHADER, new ArShaderRenderer(this));
        this.shaderCallbacks.put(ShaderKind.BACKGROUNDNV12_SHADER, new Nv12ShaderRenderer(this));
        this.shaderCallbacks.put(ShaderKind.BACKGROUNDYV12_SHADER, new Yv12ShaderRenderer(this));
        this.shaderCallbacks.put(ShaderKind.BACKGROUND_RGBA_SHADER, new RgbaShaderRenderer(this));
        this.shaderCallbacks.put(ShaderKind.BACKGROUNDPOINTCLOUD_SHADER, new PointCloudRenderer(this));

        // Shaders are always passed explicitly, so the provider never creates any.
        this.modelBatch = new ModelBatch(this.renderContext, new BaseShaderProvider() {
            @Override
            public Shader createShader(Renderable renderable) {
                return null;
            }
        });
    }

    @Override
    public void dispose() {
        this.modelBatch.dispose();
        this.spriteState.program.dispose();
        this.passState.program.dispose();

        if (this.skyState != null) {
            this.skyState.dispose();
        }

        if (this.arState != null) {
            this.arState.dispose();
        }

        if (this.textureState != null) {
            this.textureState.dispose();
        }
    }

    @Override
    public void end() {
        // The batch is flushed before the context is ended, so the queued models draw in it.
        this.modelBatch.end();
        this.renderContext.end();
    }

    /**
     * data must be a Holder. Its option picks the callback; for example,
     * BACKGROUNDPOINTCLOUD_SHADER goes to PointCloudRenderer, which reads point cloud fields from
     * the same Holder.
     */
    @Override
    public void renderObject(NodeBase nodeBase, Object data) {
        BackgroundShaderPass.Holder renderState = (BackgroundShaderPass.Holder) data;

        if (!(nodeBase instanceof ModelSceneInstance)) {
            throw new TypeMismatchException(ModelRenderer.class, ModelSceneInstance.class);
        }
        ModelInstance modelInstance = ((ModelSceneInstance) nodeBase).instance;
        final ShaderCallback callback = shaderCallbacks.get(renderState.option);
        callback.render(modelInstance, renderState);
    }

    /**
     * The base begin checks that the camera is a CameraWrapper, which makes the cast below hold,
     * and it begins the context before the batch uses it.
     */
    @Override
    public void begin(Pointer camera) {
        super.begin(camera);
        this.modelBatch.begin(((CameraWrapper)camera).camera);
    }

    /**
     * Nothing is loaded here; the loader is ignored.
     */
    @Override
    public void setup(SyncLoader loader) {

    }


}
