/*
 * Binds one model scene instance to the scene's node operations. It answers material queries by
 * scanning the libGDX instance's materials by id, and it hands out ValueSink setters, either on
 * attributes that already exist or on new ones built from the shared factory table. It converts
 * Animation2 data into libGDX animations and plays them through a controller that is created on
 * first use. Texture matching and the active check both go through TextureScaler.scaleMaterials on
 * the same material list.
 */
package app.scene.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.assets.descriptors.ContentDescriptor;
import app.collections.InnerArray;
import app.render.shader4.SceneShaderPass;
import app.material.attributes.AlphaMaskFactory;
import app.material.attributes.AlphaTestFactory;
import app.material.attributes.AmbientFactory;
import app.material.attributes.AmbientTextureFactory;
import app.material.attributes.AttributeRegistry;
import app.material.attributes.BlendingFactory;
import app.material.attributes.BumpMapSupplier;
import app.material.attributes.BumpTextureFactory;
import app.material.attributes.CullFaceFactory;
import app.material.attributes.DiffuseColorSupplier;
import app.material.attributes.DiffuseFactory;
import app.material.attributes.DiffuseTextureFactory;
import app.material.attributes.EmissiveFactory;
import app.material.attributes.EmissiveMapSupplier;
import app.material.attributes.EmissiveTextureFactory;
import app.material.attributes.FalloffTextureFactory;
import app.material.attributes.MetallicFactory;
import app.material.attributes.NbAtlasFactory;
import app.material.attributes.NormalMapSupplier;
import app.material.attributes.OpacitySupplier;
import app.material.attributes.ReflectionColorSupplier;
import app.material.attributes.ReflectionTextureFactory;
import app.material.attributes.RoughnessFactory;
import app.material.attributes.SetterProvider;
import app.material.attributes.ShininessFactory;
import app.material.attributes.ShininessSupplier;
import app.material.attributes.ShininessTextureFactory;
import app.material.attributes.SpecularFactory;
import app.material.attributes.SpecularMapSupplier;
import app.material.attributes.SpecularTextureFactory;
import app.render.material.FilteredMaterial;
import app.render.material.TextureScaler;
import app.render.model.node.NodeOps;
import app.render.model.node.ValueSink;
import graphics.ext.TextureBase;
import gfx.math.vector2.Vector22;
import model.data.Animation2;
import model.data.attribute.AttributeType;

import java.util.EnumMap;

public class ModelBinding implements NodeOps {
    /**
     * Material store whose filters list grows on each reset call; ModelSceneInstance disposes it.
     */
    public final TextureScaler t_materialStore;
    public final ModelSceneInstance instance;
    /**
     * Null until setIndex first runs, so end does nothing before an animation has been chosen.
     */
    public AnimationController animationController;
    /**
     * Its enabled flag is set by ModelSceneInstance from the resource's backupEnabled right after
     * construction.
     */
    public SceneShaderPass.StencilSetting shaderConfig;

    public ModelBinding(ModelSceneInstance i) {
        t_materialStore = new TextureScaler(ContentDescriptor.models("backup", null, true));
        shaderConfig = new SceneShaderPass.StencilSetting(SceneShaderPass.ShaderProgram2.SCENE_SHADER);
        instance = i;
    }

    // True when at least one material has the id and every material with that id has the attribute.
    @Override
    public boolean hasKey(String id, AttributeType k) {
        // The loop does not stop early, so found records whether any material had the id. For
        // example, with materials "a"(has attribute) and "a"(lacks it), the second clears stat and
        // the result is false; with no "a" at all, stat stays 1 but found is false.
        long attType = AttributeRegistry.getKey(k);
        byte stat = 1;
        boolean found = false;

        for (var m : instance.instance.materials) {
            var tmp = m.id.equals(id);

            // The ternary binds loosest, so stat is cleared only for a material that matches the
            // id and lacks the attribute.
            stat &= tmp && !m.has(attType) ? 0 : 1;
            found |= tmp;
        }

        return stat != 0 && found;
    }

    @Override
    public boolean matches(TextureBase tex, InnerArray<String> render_id) {
        // tex must be a TextureScaler; any other TextureBase fails the cast.
        return ((TextureScaler) tex).scaleMaterials(instance.instance.materials, render_id, instance);
    }

    @Override
    public void reset() {
        // Wraps every material in a FilteredMaterial and appends it, without clearing the list
        // first, so each call adds another set of filters.
        for (var mat : instance.instance.materials) {
            var s = new FilteredMaterial(mat);
            t_materialStore.filters.add(s);
        }
    }

    @Override
    public ValueSink findBinding(String id, AttributeType k) {
        var map = AttributeRegistry.factories;

        // The table is filled before the lookup, so the first call from any binding populates it
        // for all.
        init_material_links(map);
        // One attribute object is created and shared by every material with the id. If none match,
        // it is still created but never attached, and null is returned.
        var attSetter = map.get(k).create();
        ValueSink setter = null;

        for (var m : instance.instance.materials) {
            if (m.id.equals(id)) {
                m.set((Attribute) attSetter);
                // A new setter is made on each match over the same shared attribute, so the last
                // match's setter is returned.
                setter = attSetter.createSetter(k);
            }
        }

        return setter;
    }

    @Override
    public ValueSink createBinding(String mat_id, AttributeType att_type) {
        // Unlike findBinding, this never adds attributes. It only wraps one that is already
        // present, and it returns null if no material with the id has it or if the attribute is
        // not a SetterProvider.
        var attKey = AttributeRegistry.getKey(att_type);
        ValueSink setter = null;

        for (var m : instance.instance.materials) {
            if (m.id.equals(mat_id) && attKey != null && m.has(attKey)) {
                var attribute = m.get(attKey);

                if (attribute instanceof SetterProvider) {
                    setter = ((SetterProvider) attribute).createSetter(att_type);
                }
            }
        }

        return setter;
    }

    @Override
    public boolean isActive() {
        // Same scan as matches, but it uses this binding's own store and a null render id.
        return t_materialStore.scaleMaterials(instance.instance.materials, null, instance);
    }

    public Vector22 getShader(String id) {
        // Returns null when the resource has no shader entry for the id.
        return ((ModelResource) instance.delegate).shaderMap.get(id);
    }

    @Override
    public void setOptions(Animation2 ani) {
        // Copies Animation2 into a new libGDX Animation. Nodes that the instance lacks are
        // skipped. The duration becomes the largest keyframe time over all tracks, starting from
        // the Animation's initial duration, for example translation keys at 0 and 1.5 plus a
        // rotation key at 2 give a duration of 2.
        Animation anim;
        anim = new Animation();
        anim.id = ani.id;

        for (var diff : ani.nodeAnimations) {
            final Node node = instance.instance.getNode(diff.nodeId);

            if (node == null) continue;

            NodeAnimation nanim = new NodeAnimation();
            nanim.node = node;

            if (diff.translation != null) {
                nanim.translation = new Array<>();
                nanim.translation.ensureCapacity(diff.translation.size);

                for (var keyframe : diff.translation) {
                    if (keyframe.time > anim.duration) anim.duration = keyframe.time;

                    // A keyframe with no value falls back to the node's current translation, so
                    // that track holds the node in place at that time.
                    nanim.translation.add(new NodeKeyframe(keyframe.time,
                            keyframe.value != null ? new Vector3(keyframe.value.x, keyframe.value.y, keyframe.value.z)
                                    : new Vector3(node.translation.x, node.translation.y, node.translation.z)));
                }
            }

            if (diff.rotation != null) {
                nanim.rotation = new Array<>();
                nanim.rotation.ensureCapacity(diff.rotation.size);

                for (var keyframe : diff.rotation) {
                    if (keyframe.time > anim.duration) anim.duration = keyframe.time;

                    // A missing rotation value repeats the node's current rotation.
                    nanim.rotation.add(new NodeKeyframe(keyframe.time, keyframe.value != null ? new Quaternion(
                            keyframe.value.x, keyframe.value.y, keyframe.value.z, keyframe.value.w) :
                            new Quaternion(node.rotation.x, node.rotation.y, node.rotation.z, node.rotation.w)));
                }
            }

            if (diff.scale != null) {
                nanim.scaling = new Array<>();
                nanim.scaling.ensureCapacity(diff.scale.size);

                for (var keyframe : diff.scale) {
                    if (keyframe.time > anim.duration) anim.duration = keyframe.time;

                    // A missing scale value repeats the node's current scale.
                    nanim.scaling.add(new NodeKeyframe(keyframe.time, keyframe.value != null
                            ? new Vector3(keyframe.value.x, keyframe.value.y, keyframe.value.z)
                            : new Vector3(node.scale.x, node.scale.y, node.scale.z)));
                }
            }

            // Only node animations with at least one keyframe in some track are kept.
            if ((nanim.translation != null && nanim.translation.size > 0) || (nanim.rotation != null && nanim.rotation.size > 0) || (nanim.scaling != null && nanim.scaling.size > 0))
                anim.nodeAnimations.add(nanim);
        }

        // The animation is registered only if some node was animated, so setIndex with this id
        // finds nothing otherwise.
        if (anim.nodeAnimations.size > 0) instance.instance.animations.add(anim);
    }

    @Override
    public void setIndex(String ani_id, int mode) {
        // The controller is built on the first call and then reused, so it keeps its state across
        // animation switches.
        if (animationController == null) animationController = new AnimationController(instance.instance);

        // In libGDX the second argument of setAnimation is the loop count, so mode is passed on as
        // that.
        animationController.setAnimation(ani_id, mode);
    }

    @Override
    public void end() {
        if (animationController != null)
            animationController.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    public SceneShaderPass.StencilSetting getShader() {
        return shaderConfig;
    }

    @Override
    public InnerArray<String> getNames() {
        // Holds one id per material, in material order, with duplicates kept; 16 is only the
        // starting capacity.
        InnerArray<String> names = new InnerArray<>(16);

        for (var m : instance.instance.materials) {
            names.add(m.id);
        }

        return names;
    }

    // Fills the shared factory table on first use.
    private void init_material_links(EnumMap<AttributeType, AttributeRegistry.Factory> map) {
        // The table is filled only while it is empty, so entries from the first fill stay for
        // every later binding.
        if (map.isEmpty()) {
            map.put(AttributeType.DIFFUSE_USAGE, DiffuseFactory.INSTANCE);
            map.put(AttributeType.DIFFUSE_COEF_USAGE, SpecularMapSupplier.INSTANCE);
            map.put(AttributeType.SPECULAR_USAGE, SpecularFactory.INSTANCE);
            map.put(AttributeType.SPECULAR_COEF_USAGE, OpacitySupplier.INSTANCE);
            map.put(AttributeType.SHININESS_USAGE, ShininessFactory.INSTANCE);
            map.put(AttributeType.OPACITY_USAGE, BlendingFactory.INSTANCE);
            map.put(AttributeType.BLENDING_USAGE, BlendingFactory.INSTANCE);
            map.put(AttributeType.REFLECTION_USAGE, ReflectionColorSupplier.INSTANCE);
            map.put(AttributeType.DIFFUSE_TEXTURE_USAGE, DiffuseTextureFactory.INSTANCE);
            map.put(AttributeType.SPECULAR_TEXTURE_USAGE, SpecularTextureFactory.INSTANCE);
            map.put(AttributeType.SHININESS_TEXTURE_USAGE, ShininessTextureFactory.INSTANCE);
            map.put(AttributeType.OPACITY_TEXTURE_USAGE, AlphaMaskFactory.INSTANCE);
            map.put(AttributeType.REFLECTION_TEXTURE_USAGE, ReflectionTextureFactory.INSTANCE);
            map.put(AttributeType.TEXTURE_ROTATION_USAGE, DiffuseColorSupplier.INSTANCE);
            map.put(AttributeType.ENVIRONMENT_COEFF, ShininessSupplier.INSTANCE);
            map.put(AttributeType.ROUGHNESS_USAGE, RoughnessFactory.INSTANCE);
            map.put(AttributeType.METALLIC_USAGE, MetallicFactory.INSTANCE);
            map.put(AttributeType.METALLIC_ROUGHNESS_TEXTURE_USAGE, BumpMapSupplier.INSTANCE);
            map.put(AttributeType.ATLAS_TEXTURE_USAGE, EmissiveMapSupplier.INSTANCE);
            map.put(AttributeType.NB_ATLAS_TEXTURE_USAGE, NbAtlasFactory.INSTANCE);
            map.put(AttributeType.FALLOFF_TEXTURE_USAGE, FalloffTextureFactory.INSTANCE);
            map.put(AttributeType.AMBIENT_USAGE, AmbientFactory.INSTANCE);
            map.put(AttributeType.EMISSIVE_USAGE, EmissiveFactory.INSTANCE);
            map.put(AttributeType.ALPHA_MASK_USAGE, AlphaTestFactory.INSTANCE);
            map.put(AttributeType.DOUBLE_SIDED_USAGE, CullFaceFactory.INSTANCE);
            map.put(AttributeType.AMBIENT_TEXTURE_USAGE, AmbientTextureFactory.INSTANCE);
            map.put(AttributeType.EMISSIVE_TEXTURE_USAGE, EmissiveTextureFactory.INSTANCE);
            map.put(AttributeType.NORMAL_TEXTURE_USAGE, NormalMapSupplier.INSTANCE);
            map.put(AttributeType.BUMP_TEXTURE_USAGE, BumpTextureFactory.INSTANCE);
            // UNKNOWN_USAGE is stored with a null factory, so findBinding cannot build anything
            // for that type.
            map.put(AttributeType.UNKNOWN_USAGE, null);
        }
    }
}
