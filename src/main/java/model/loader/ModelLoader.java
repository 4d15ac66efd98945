/*
 * Builds a libGDX Model, wrapped in a ModelResource, from parsed ModelData in a fixed order.
 * Meshes come first and fill partsByMaterial with built mesh parts keyed by mesh part id;
 * materials follow, stored by id. Nodes come next, and their parts look both up and fail if either
 * is missing. Node parts with bind poses then get inverse bind matrices, after which node and bone
 * transforms are computed and each material id gets the bounds of its first source part. The three
 * maps are instance state shared by load and parseNode, emptied at the end of each load.
 */
package model.loader;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import app.collections.InnerArray;
import app.command.ModelUtils;
import app.render.shader4.ValueHolder;
import app.graphics.math.Vector4;
import app.material.attributes.BlendingWrapper;
import app.render.material.TaggedMaterial;
import app.scene.model.ModelResource;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import app.util.ResourceHelper;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import gltf.loader.GltfLoader;
import graphics.texture.TextureProvider;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import model.data.material.Material2;
import shader.defaults.ShaderUtils;
import app.render.attribute.ShadeTypeAttribute;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModelLoader implements GltfLoader.ResourceLoader<ModelResource> {
   /**
    * Scratch vectors shared with VertexDepthComparator, which overwrites them while sorting; they
    * carry no value from one step to the next.
    */
   public static final Vector32 tmpVector1 = new Vector32(0.0F);
   public static final Vector32 tmpVector2 = new Vector32(0.0F);
   /**
    * Maps a mesh part id, not a material, to the built parts that came from it, split pieces
    * included; filled while meshes are built, read by parseNode and by the bounds step.
    */
   public final HashMap<String, InnerArray<ModelLoader.MeshPartEntry>> partsByMaterial = new HashMap();
   /**
    * Materials by id, filled before nodes are parsed so parseNode can resolve node part material
    * ids.
    */
   public final HashMap<String, Material> materials = new HashMap();
   /**
    * Mesh part id to material id, recorded by parseNode; a mesh used by several node parts keeps
    * the last material seen.
    */
   public final HashMap<String, String> materialNames = new HashMap();

   /**
    * Maps each source usage bit to the matching libGDX factory, index for index: 1 position, 2
    * unpacked color, 4 packed color, 8 normal, 16 texture coordinates and 64 bone weight (both
    * with the source index), 128 tangent, 256 binormal.
    */
   public final VertexAttribute[] convertAttributes(VertexAttribute2[] attributes2) {
      VertexAttribute[] attributes = new VertexAttribute[attributes2.length];

      for(int i = 0; i < attributes2.length; ++i) {
         int usage = attributes2[i].usage;
         if(usage != 1) {
            switch(usage) {
            case 2:
               attributes[i] = VertexAttribute.ColorUnpacked();
               break;
            case 4:
               attributes[i] = VertexAttribute.ColorPacked();
               break;
            case 8:
               attributes[i] = VertexAttribute.Normal();
               break;
            case 16:
               attributes[i] = VertexAttribute.TexCoords(attributes2[i].index);
               break;
            default:
               if(usage != 64) {
                  if(usage != 128) {
                     if(usage == 256) {
                        attributes[i] = VertexAttribute.Binormal();
                     }
                  } else {
                     attributes[i] = VertexAttribute.Tangent();
                  }
               } else {
                  attributes[i] = VertexAttribute.BoneWeight(attributes2[i].index);
               }
            }
         } else {
            attributes[i] = VertexAttribute.Position();
         }
      }

      return attributes;
   }

   /**
    * Converts one Node2, and recursively its children, into a libGDX Node. Each node part becomes
    * one NodePart per built mesh part under its mesh id, all sharing the looked-up material. Bind
    * poses are only collected into nodePartBindPoseMap here; load turns them into matrices.
    */
   public final Node parseNode(Node2 node2, ObjectMap<NodePart, HashMap<String, Matrix42>> nodePartBindPoseMap) {
       Node node = new Node();
       node.id = node2.id;
       Vector32 translation = node2.translation;
       if (translation != null) {
           node.translation.set(translation.toArray());
       }

       Vector4 rotation = node2.rotation;
       if (rotation != null) {
           node.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
       }

       Vector32 scl = node2.scale;
       if (scl != null) {
           node.scale.set(scl.toArray());
       }

       InnerArray<Node2.NodePart2> parts = node2.parts;
       if (parts != null) {
           InnerArray.InnerArrayIterator partIterator = ResourceHelper.iterate(parts, parts);

           while(partIterator.hasNext()) {
              Node2.NodePart2 nodePart2 = (Node2.NodePart2)partIterator.next();
              InnerArray<ModelLoader.MeshPartEntry> entries;
              if(nodePart2.meshId != null) {
                 entries = this.partsByMaterial.get(nodePart2.meshId);
              } else {
                 entries = null;
              }

              Material material;
              if(nodePart2.materialId != null) {
                 material = this.materials.get(nodePart2.materialId);
              } else {
                 material = null;
              }

              // A mesh or material id that is absent or not yet loaded aborts the whole load, with
              // the node id in the message.
              if(entries == null || material == null) {
                 throw new GdxRuntimeException(ResourceHelper.newBuilder("Invalid node : ").append(node.id).toString());
              }

              InnerArray.InnerArrayIterator entryIterator = new InnerArray.InnerArrayIterator(entries);

              while(entryIterator.hasNext()) {
                 ModelLoader.MeshPartEntry entry = (ModelLoader.MeshPartEntry)entryIterator.next();
                 NodePart nodePart = new NodePart();
                 nodePart.meshPart = entry.part;
                 nodePart.material = material;
                 node.parts.add(nodePart);
                 HashMap<String, Matrix42> bindPose;
                 // The same bind-pose map is registered for every NodePart made from this node
                 // part.
                 if((bindPose = nodePart2.uvMapping) != null) {
                    nodePartBindPoseMap.put(nodePart, bindPose);
                 }
              }

              this.materialNames.put(nodePart2.meshId, material.id);
           }
       }

       InnerArray<Node2> children = node2.children;
       if (children != null) {
           InnerArray.InnerArrayIterator childIterator = ResourceHelper.iterate(children, children);

           while (childIterator.hasNext()) {
               node.addChild(this.parseNode((Node2) childIterator.next(), nodePartBindPoseMap));
           }
       }

       return node;
   }

   @Override
   public ModelResource load(ModelData data, TextureProvider provider) {
      ModelResource modelResource = new ModelResource(new Model(), data.context, data.majorVersion == 255);
      InnerArray<Mesh2> m2s=data.meshes;

      InnerArray.InnerArrayIterator m2It = ResourceHelper.iterate(m2s, m2s);
      while(m2It.hasNext()) {
         Mesh2 mesh2 = (Mesh2)m2It.next();
         Model model = modelResource.model;
         InnerArray<Mesh2.MeshPart2> parts = mesh2.parts;
         InnerArray.InnerArrayIterator mp2s = ResourceHelper.iterate(parts, parts);

         while(mp2s.hasNext()) {
            Mesh2.MeshPart2 meshPart2 = (Mesh2.MeshPart2)mp2s.next();
            // Every part id gets an empty list up front, so split pieces and later parseNode
            // lookups always find the key.
            this.partsByMaterial.put(meshPart2.id, new InnerArray<>(16));
         }

         InnerArray<Mesh2> mesh2DS = new InnerArray<>(16);
         // The source part id of each mesh in mesh2DS, since a split piece's id has digits appended.
         InnerArray<String> sourceIds = new InnerArray<>(16);
         // Vertex size in floats, summed over attribute components, for example position 3 +
         // normal 3 + texture 2 = 8; it is passed to splitLargeMesh.
         int vertexSize = 0;
         for (VertexAttribute2 attribute2 : mesh2.attributes) {
           vertexSize += attribute2.numComponents;
         }

         InnerArray<Mesh2.MeshPart2> parts2 = mesh2.parts;
         InnerArray.InnerArrayIterator meshPart2s = ResourceHelper.iterate(parts2, parts2);

         while(meshPart2s.hasNext()) {
            Mesh2.MeshPart2 meshPart2 = (Mesh2.MeshPart2)meshPart2s.next();
            // Each call may append meshes to mesh2DS; the loop below labels every entry added by
            // this call with this part's id, keeping sourceIds index-aligned with mesh2DS.
            ModelUtils.splitLargeMesh(mesh2, meshPart2, vertexSize, mesh2DS);
            while (sourceIds.size < mesh2DS.size) sourceIds.add(meshPart2.id);
         }

         InnerArray.InnerArrayIterator meshIterator = new InnerArray.InnerArrayIterator(mesh2DS);

         while(meshIterator.hasNext()) {
            Mesh2 mesh22 = (Mesh2)meshIterator.next();
            Mesh mesh;
            // In mesh outline mode each vertex gets three extra floats, a_alignedNormal, which
            // hold the normal averaged over all vertices at the same position.
            if (((ValueHolder.ValueBox<SelectionStyles.OutlineMode>) SelectionStyles.outlineMode).value == SelectionStyles.OutlineMode.MESH_MODE) {
               VertexAttribute[] attributes = this.convertAttributes(mesh22.attributes);
               VertexAttribute[] att = new VertexAttribute[mesh22.attributes.length + 1];
               System.arraycopy(attributes, 0, att, 0, attributes.length);
               att[attributes.length] = new VertexAttribute(32, 3, "a_alignedNormal");
               VertexAttributes vscur = new VertexAttributes(attributes);
               VertexAttributes fscur = new VertexAttributes(att);
               // Calculate stride
               int stride = vscur.vertexSize / 4;
               // Strides are in floats because vertexSize is in bytes, four per float: with the
               // 8-float layout, stride is 8 and fstride 11, so 80 source floats give vcount 10
               // and fcount 110.
               int fstride = fscur.vertexSize / 4;
               // Calculate vertex count
               int vcount = mesh22.vertices.length / stride;
               // Calculate index count
               InnerArray<Mesh2.MeshPart2> meshParts = mesh22.parts;
               InnerArray.InnerArrayIterator meshPartIterator = ResourceHelper.iterate(meshParts, meshParts);
               int isize = 0;
               while(meshPartIterator.hasNext()) {
                 Mesh2.MeshPart2 part = (Mesh2.MeshPart2) meshPartIterator.next();
                 isize += part.indices.length;
               }
               final int fcount = vcount*fstride;
               final float faceBuffer[] = new float[fcount];
               // Copies each vertex into its wider slot, leaving the last three floats for
               // a_alignedNormal.
               for (int v=0;v<vcount;v++) {
                  System.arraycopy(mesh22.vertices, v * stride, faceBuffer, v * fstride, stride);
               }
               mesh = new Mesh(true, vcount, isize, fscur);
               // Vertex numbers are boxed shorts for the sort, so they are narrowed to 16 bits.
               Short[] temp = new Short[vcount];
               for (int v=0;v<vcount;v++) {
                  temp[v] = (short) v;
               }
               // A random reference point with components below 1000; sorting by distance to it
               // puts vertices with equal positions next to each other.
               final Vector32 axis = new Vector32((float) Math.random(), (float) Math.random(), (float) Math.random());
               axis.scale(1000f);
               ShaderUtils.mergeSort(temp, vcount, new VertexDepthComparator(fstride, fscur, faceBuffer, axis));
               // Vertices at the same position share one averaged normal in a_alignedNormal
               int end;
               // Each pass opens a run at start and extends end while positions stay within
               // squared distance 0.001 of the run's first vertex; the usage 1 offset is the
               // position.
               for (int start = 0; start < vcount; start = end) {
                  int pos = temp[start].intValue() * fstride + fscur.getOffset(1);
                  tmpVector1.setValues(faceBuffer[pos], faceBuffer[pos + 1], faceBuffer[pos + 2]);

                  for (end = start + 1; end < vcount; end++) {
                     pos = temp[end].intValue() * fstride + fscur.getOffset(1);
                     final Vector32 vec2 = tmpVector2;
                     vec2.setValues(faceBuffer[pos], faceBuffer[pos + 1], faceBuffer[pos + 2]);

                     if (Math.abs(tmpVector1.dst2(vec2)) >= 0.001f) {
                        break;
                     }
                  }
                  // Sums the run's normals (usage 8 offset) and normalizes them; for normals
                  // (1,0,0), (0,1,0) and (0,0,1) the result is about (0.577, 0.577, 0.577),
                  // written to every vertex of the run at the usage 32 offset.
                  tmpVector1.setZero();
                  for (int n = start; n < end; n++) {
                     pos = temp[n].shortValue() * fstride + fscur.getOffset(8);
                     tmpVector1.add(faceBuffer[pos], faceBuffer[pos + 1], faceBuffer[pos + 2]);
                  }
                  tmpVector1.normalize();

                  for (; start < end; start++) {
                     pos = temp[start].shortValue() * fstride + fscur.getOffset(32);
                     faceBuffer[pos] = tmpVector1.x;
                     faceBuffer[pos + 1] = tmpVector1.y;
                     faceBuffer[pos + 2] = tmpVector1.z;
                  }
               }

               // Only the widened buffer is uploaded; mesh22.vertices stays unchanged.
               BufferUtils.copy(faceBuffer, mesh.getVerticesBuffer(), fcount, 0);
            }else {
                 VertexAttribute[] attributes = this.convertAttributes(mesh22.attributes);
                 VertexAttributes vertexAttributes = new VertexAttributes(attributes);
                 // Vertex count is floats divided by floats per vertex; the index count sums every
                 // part's indices because all parts share one index buffer.
                 int vertexCount = mesh22.vertices.length / (vertexAttributes.vertexSize / 4);
                 int indexCount = 0;
                 InnerArray<Mesh2.MeshPart2> meshParts = mesh22.parts;
                 InnerArray.InnerArrayIterator meshPartIterator = ResourceHelper.iterate(meshParts, meshParts);

                 while (meshPartIterator.hasNext()) {
                    Mesh2.MeshPart2 part = (Mesh2.MeshPart2) meshPartIterator.next();
                    indexCount += part.indices.length;
                 }

                 mesh = new Mesh(true, vertexCount, indexCount, vertexAttributes);
                 BufferUtils.copy(mesh22.vertices, mesh.getVerticesBuffer(), mesh22.vertices.length, 0);
              }

            ((Buffer) mesh.getIndicesBuffer()).clear();
            // The index buffer was cleared just above so puts start at zero; offset is where the
            // next part's indices begin, so parts with 6 and 9 indices get offsets 0 and 6.
            int offset = 0;
            InnerArray<Mesh2.MeshPart2> meshParts;
            meshParts = mesh22.parts;
            InnerArray.InnerArrayIterator partIterator = ResourceHelper.iterate(meshParts, meshParts);

            while(partIterator.hasNext()) {
               Mesh2.MeshPart2 meshPart2 = (Mesh2.MeshPart2)partIterator.next();
               MeshPart meshPart = new ExtendedMeshPart();
               meshPart.id = meshPart2.id;
               int primitiveType;
               // Maps the source primitive ordinal to a GL primitive code: ordinals 2 and 3 swap
               // to 3 and 2, ordinals 1 and 4 to 6 keep their value, and anything else becomes 0.
               switch(meshPart2.primitiveType.ordinal()) {
               case 1:
                  primitiveType = 1;
                  break;
               case 2:
                  primitiveType = 3;
                  break;
               case 3:
                  primitiveType = 2;
                  break;
               case 4:
                  primitiveType = 4;
                  break;
               case 5:
                  primitiveType = 5;
                  break;
               case 6:
                  primitiveType = 6;
                  break;
                  default:
                     primitiveType = 0;
               }

               meshPart.primitiveType = primitiveType;
               meshPart.offset = offset;
               int[] indices = meshPart2.indices;
               meshPart.size = indices.length;
               meshPart.mesh = mesh;

               // Indices are narrowed to 16-bit shorts and appended after the previous part's
               // indices.
               for (int index : indices) {
                  mesh.getIndicesBuffer().put((short) index);
               }

               offset += meshPart.size;
               model.meshParts.add(meshPart);
               // Every entry goes under its own part id, or a split piece under its source part's id.
               this.partsByMaterial.get(mesh22 == mesh2 ? meshPart2.id : sourceIds.get(meshIterator.cursor - 1)).add(new ModelLoader.MeshPartEntry(meshPart, meshPart2));
            }

            ((Buffer) mesh.getIndicesBuffer()).position(0);
            // Calls update on every mesh part in the model so far, earlier meshes' parts included,
            // after the index buffer has been rewound, so each part computes its bounds from
            // filled buffers.
            Iterator<MeshPart> modelPartIterator = model.meshParts.iterator();

            while(modelPartIterator.hasNext()) {
               modelPartIterator.next().update();
            }

            model.meshes.add(mesh);
            // The model takes ownership of the mesh and disposes it along with itself.
            model.manageDisposable(mesh);
         }
      }

      int majorVersion = data.majorVersion;
      InnerArray<Material2> materialList=data.materials;
      InnerArray.InnerArrayIterator materialIterator = ResourceHelper.iterate(materialList, materialList);

      while(materialIterator.hasNext()) {
         Material2 material2 = (Material2)materialIterator.next();
         String name = modelResource.backupData.path;
         // The material id is the first of its ids, so material2.ids must hold at least one id.
         TaggedMaterial material = new TaggedMaterial(material2.ids.get(0));
         material.tag=(name);
         if(material2.kind == ShadeTypeAttribute.DefaultKind.PBR) {
            ModelUtils.applyPbrMaterial(material2, provider, material, majorVersion);
         } else {
            // The standard path is always given version 1 here, whereas the PBR path gets the
            // model's major version.
            ModelUtils.applyMaterial(material2, provider, material, 1);
         }

         // The material with id Material__Shadow gets its blending set to a BlendingWrapper built
         // from null.
         if(material.id.equals("Material__Shadow")) {
            material.set(new BlendingWrapper(null));
         }

         modelResource.model.materials.add(material);
         this.materials.put(material.id, material);
      }

         Node node;
         InnerArray<Node2> nodes = data.nodes;
         // Collects NodePart to bind-pose pairs from every parsed node, resolved only after all
         // nodes exist so bone names can be looked up.
         ObjectMap<NodePart, HashMap<String, Matrix42>> bindPoses = new ObjectMap();
         bindPoses.clear();
         InnerArray.InnerArrayIterator nodeIterator = new InnerArray.InnerArrayIterator(nodes);

         while(nodeIterator.hasNext()) {
            Node2 node2 = (Node2)nodeIterator.next();
            node = this.parseNode(node2, bindPoses);
            modelResource.model.nodes.add(node);
         }

         // For each collected node part, its inverse bind transforms are rebuilt: each bone name
         // is resolved to a model node and its stored matrix values are inverted.
         Iterator bindPoseIterator = bindPoses.iterator();

         while(bindPoseIterator.hasNext()) {
            ObjectMap.Entry entry = (ObjectMap.Entry)bindPoseIterator.next();
            if(((NodePart)entry.key).invBoneBindTransforms == null) {
               ((NodePart)entry.key).invBoneBindTransforms = new ArrayMap(Node.class, Matrix4.class);
            }

            ((NodePart)entry.key).invBoneBindTransforms.clear();
            Iterator boneIterator = ((HashMap)entry.value).entrySet().iterator();

            while(boneIterator.hasNext()) {
               Map.Entry bone = (Map.Entry)boneIterator.next();
               ((NodePart)entry.key).invBoneBindTransforms.put(modelResource.model.getNode((String)bone.getKey()), new Matrix4(((Matrix42)bone.getValue()).values).inv());
            }
         }

         // Global transforms are computed for all nodes before bone transforms, since bone
         // transforms combine node global transforms with the inverse bind matrices.
         Iterator<Node> nodeIt = modelResource.model.nodes.iterator();

         Node current;
         while(nodeIt.hasNext()) {
            current = nodeIt.next();
            current.calculateTransforms(true);
         }

         nodeIt = modelResource.model.nodes.iterator();

         while(nodeIt.hasNext()) {
            current = nodeIt.next();
            current.calculateBoneTransforms(true);
         }

      // Each recorded mesh part id gives its material id the bounds of the first part built from
      // that mesh part, when that source has bounds.
      Iterator materialNameIterator = this.materialNames.entrySet().iterator();

      while(materialNameIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)materialNameIterator.next();
         String material=(String)entry.getValue();
         InnerArray<ModelLoader.MeshPartEntry> entries = this.partsByMaterial.get(entry.getKey());
         Mesh2.MeshPart2 source = entries.get(0).source;

         Vector22 bounds;
         if(source != null && (bounds = source.bounds) != null) {
            modelResource.shaderMap.put(material, bounds);
         }
      }

      modelResource.buildBounds();
      // Emptying the maps lets the same loader serve the next load without stale ids.
      this.materialNames.clear();
      this.partsByMaterial.clear();
      this.materials.clear();
      return modelResource;
   }

   /**
    * Pairs a built MeshPart with the source part it came from; for a split piece, source is the
    * piece's own part.
    */
   public static class MeshPartEntry {
      public MeshPart part;
      public Mesh2.MeshPart2 source;

      public MeshPartEntry(MeshPart part, Mesh2.MeshPart2 source) {
         this.part = part;
         this.source = source;
      }
   }
}
