package app.scene.model.primitive;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.graphics.math.Color2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import gfx.math.vector3.Vector32;
import gfx.model.Component;
import gfx.model.Primitive;

/**
 * Independent straight lines, all drawn with one shader line width.
 */
public final class Lines3D extends Representation3D {

    public static class Lines3DData extends StencilKey {
        public final InnerArray<Component> segments = new InnerArray<>(16);
        /**
         * Default width 4, copied into the shader when the factory builds the model.
         */
        public float lineWidth = 4f;
        public Lines3DData() {super(typeId);}
        
        /**
         * Adds a line to the model. The line is shortened at both ends; with
         * 0% it spans the full distance between the two points.
         * 
         * @param x1 X coordinate
         * @param y1 Y coordinate
         * @param z1 Z coordinate
         * @param x2 X coordinate
         * @param y2 Y coordinate
         * @param z2 Z coordinate
         * @param widthPercent percentage of the line length cut off, split evenly between both ends. Use 0f for a full line.
         * @param color Color
         */
        public void addLine(
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                float widthPercent, Color2 color) {
            Primitive line = new Primitive();
            // Names follow insertion order, using the count before the add: line_0, line_1, and so
            // on.
            line.name = ResourceHelper.prefixedBuilder("line_").append(segments.size).toString();
            line.transform.setFrom(color);
            Vector32 v = new Vector32(x2 - x1, y2 - y1, z2 - z1);
            // Inset at each end. Example: 10% of a length of 20 gives 20 * 0.1 / 2 = 1 cut from
            // each end. Coincident points give a zero vector, so setLength has nothing to scale.
            float len = widthPercent / 100f * v.len() / 2f;
            v.setLength(len);
            line.min.setValues(x1 + v.x, y1 + v.y, z1 + v.z);
            line.max.setValues(x2 - v.x, y2 - v.y, z2 - v.z);
            segments.add(line);
        }
        
        /**
         * Line between the two points with no inset at either end.
         */
        public void addFlatLine(
                float x1, float y1, float z1,
                float x2, float y2, float z2,
                Color2 color) {
            addLine(x1, y1, z1, x2, y2, z2, 0f, color);
        }
        
        public void addLineBetween(Vector32 from, Vector32 to, Color2 color) {
            addFlatLine(from.x, from.y, from.z, to.x, to.y, to.z, color);
        }
        
    }

    public static final class Lines3DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            Lines3DData linesData = (Lines3DData) data;
            AssetDescriptor2 descriptor = new MultiDescriptor(
                    ResourceHelper.uniqueName(ResourceHelper.prefixedBuilder("Lines3D_")),
                    linesData.segments);
            Lines3D lines = new Lines3D(entity, descriptor);
            // Overrides the shader width of this model's group after construction.
            lines.model.getGroup().getShader().lineWidth = linesData.lineWidth;
            return lines;
        }
    }

    public static final long typeId = registerStencil("Lines3D", new Lines3DFactory());

    public Lines3D(Entity entity, AssetDescriptor2 descriptor) {
        super(entity, descriptor);
    }

}
