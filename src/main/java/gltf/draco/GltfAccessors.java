/*
 * Builds every accessor of a glTF document into a map keyed by accessor index. It first wraps each
 * buffer, an inline base64 data URI or the binary chunk, as a little-endian ByteBuffer, then
 * builds the buffer views in JSON order. Next it decodes each Draco-compressed primitive's
 * attributes and indices through decoders shared per buffer view. It then releases the native data
 * and reads the remaining accessors directly from the buffer views.
 */
package gltf.draco;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;

import model.binary.BinaryParams;
import app.collections.InnerArray;
import app.render.model2.Drawable2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class GltfAccessors {

    public final HashMap<Integer, Accessor> accessors = new HashMap<>();

    public GltfAccessors(JsonValue root, BinaryParams<Drawable2> binary) {

        final JsonValue t = root.get("buffers");
        final InnerArray<ByteBuffer> buffers = new InnerArray<>(t.size);

        for (JsonValue i = t.child; i != null; i = i.next) {
            String source = i.getString("uri", "");
            if (source.startsWith("data:")) {
                // The base64 payload follows the last comma of the data URI header.
                int index = source.lastIndexOf(",");
                buffers.add(ByteBuffer.wrap(Base64Coder.decode(source.substring(index + 1))).order(ByteOrder.LITTLE_ENDIAN));
            } else {
                // Every buffer without a data URI wraps the same binary chunk bytes.
                buffers.add(ByteBuffer.wrap(binary.bytes).order(ByteOrder.LITTLE_ENDIAN));
            }
        }

        JsonValue viewsJson = root.get("bufferViews");
        // Views are added in JSON order, so InnerArray indices match glTF bufferView indices.
        final InnerArray<BufferView> bufferViews = new InnerArray<>(viewsJson.size);

        for (JsonValue i = viewsJson.child; i != null; i = i.next) {
            BufferView view = new BufferView(i, buffers);
            bufferViews.add(view);

        }

        HashMap<Integer, DracoDecoder> decoders = new HashMap<>();

        JsonValue meshesJson = root.get("meshes");
        JsonValue accessorsJson = root.get("accessors");


        for (JsonValue mesh = meshesJson.child; mesh != null; mesh = mesh.next) {
            JsonValue primitives = mesh.get("primitives");

            for (JsonValue primitiveJson = primitives.child; primitiveJson != null; primitiveJson = primitiveJson.next) {

                JsonValue extensions = primitiveJson.get("extensions");
                if (extensions == null) {
                    continue;
                }

                JsonValue draco = extensions.get("KHR_draco_mesh_compression");
                if (draco == null) {
                    continue;
                }

                int bufferView = draco.getInt("bufferView", 0);

                DracoDecoder decoder;

                // Caching by buffer view index means primitives that share one compressed view
                // decode it only once.
                if(decoders.containsKey(bufferView)) {
                    decoder = decoders.get(bufferView);
                } else {
                    decoder = new DracoDecoder(bufferViews.get(bufferView));
                    decoders.put(bufferView, decoder);
                }

                JsonValue attributes = draco.get("attributes");
                // Each Draco attribute entry maps an attribute name to a Draco attribute id; the
                // same name is looked up in the primitive's own attributes to find which accessor
                // index to fill.
                int[] dracoAttributes = new int[attributes.size];
                InnerArray<String> dracoKeys = new InnerArray<>(dracoAttributes.length);

                for (int i = 0; i < attributes.size; i++) {
                    dracoAttributes[i] = attributes.getInt(i);
                    dracoKeys.add(attributes.get(i).name);
                }
                JsonValue attributeJson = primitiveJson.get("attributes");

               for (int j = 0; j < dracoAttributes.length; j++) {
                   int accessorId = attributeJson.getInt(dracoKeys.get(j), -1);

                   // The decoded accessor, possibly null, is stored under that accessor index.
                   accessors.put(accessorId, decoder.getFloats(accessorsJson.get(accessorId), dracoAttributes[j]));
               }

                {
                    int indicesAccessor = primitiveJson.getInt("indices", -1);
                    accessors.put(indicesAccessor, decoder.getInts(accessorsJson.get(indicesAccessor)));
                }
            }
        }

        // Native data is freed only after the mesh loop, because a cached decoder may still serve
        // later primitives.
        for(DracoDecoder i : decoders.values()) {
            DracoDecoder.natives.deleteDracoData(i.handle);
        }

        for (int i = 0; i < accessorsJson.size; i++) {
            // containsKey is true even where Draco stored null, so those accessors are not read
            // from raw buffers either.
            if(accessors.containsKey(i)) {
                continue;
            }
            Accessor accessor = new Accessor(accessorsJson.get(i), bufferViews);
            accessors.put(i, accessor);
        }
    }
}
