/*
 * Turns a list of straight segments into dashed lines drawn as one model. LineStrip3DData holds
 * the segments and one line width. The factory walks each segment, cuts it into repeating
 * dash-plus-gap steps, emits one line primitive per whole dash and one closing piece up to the
 * segment end, then wraps every primitive in a single uniquely named descriptor. The width is
 * applied to the model's shader once the LineStrip3D exists, so all pieces share it.
 */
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

public final class LineStrip3D extends Representation3D {

    public static class LineStrip3DSegment {
        public final Vector32 start   = new Vector32(0f);
        public final Vector32 end     = new Vector32(0f);
        public final float dashLength;
        public final float gapLength;
        public final Color2 material;
        public LineStrip3DSegment(float x1, float y1, float z1, float x2, float y2, float z2, float dashLength, float gapLength, Color2 material) {
            start.x = x1; start.y = y1; start.z = z1;
            end.x   = x2; end.y   = y2; end.z   = z2;
            this.dashLength = dashLength;
            this.gapLength  = gapLength;
            this.material = material;
        }
    }

    public static class LineStrip3DData extends StencilKey {
        public final InnerArray<LineStrip3DSegment> segments = new InnerArray<>(16);
        public final float width;
        public LineStrip3DData(float width) {
            super (typeId);
            this.width = width;
        }
    }

    public static class LineStrip3DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            LineStrip3DData stripData = (LineStrip3DData) data;
            InnerArray<Component> primitives = new InnerArray<>(16);
            InnerArray<LineStrip3DSegment> segments = stripData.segments;
            InnerArray.InnerArrayIterator iterator = ResourceHelper.iterate(segments, segments);
            while (iterator.hasNext()) {
                LineStrip3DSegment segment = (LineStrip3DSegment) iterator.next();
                // Counts the whole dash-plus-gap steps that fit, truncating toward zero. Example:
                // a segment of length 10 with dash 2 and gap 1 gives 10 / 3 = 3.33, so 3 full
                // dashes.
                int numDashes = (int) (segment.start.dst(segment.end) / (segment.dashLength + segment.gapLength));
                Vector32 direction = new Vector32(segment.end);
                direction.subVector(segment.start);
                // One step vector points from start to end with a length of dash plus gap; both
                // ends of the current piece advance by it on each iteration.
                Vector32 dashVector = (Vector32) direction.setLength(segment.gapLength + segment.dashLength);
                Vector32 start = new Vector32(segment.start);
                Vector32 end = new Vector32(segment.start);
                // The first piece runs from the segment start to a point dashLength along.
                end.addVector((Vector32) new Vector32(dashVector).setLength(segment.dashLength));
                // With the example above the pieces run 0–2, 3–5 and 6–8 along the segment, and
                // start sits at 9 when the loop ends.
                for (int i = 0; i < numDashes; i++) {
                    Primitive line = new Primitive();
                    line.name = ResourceHelper.withIndex("lines_", i);
                    line.transform.setFrom(segment.material);
                    line.min.setVector(start);
                    line.max.setVector(end);
                    primitives.add(line);
                    start.addVector(dashVector);
                    end.addVector(dashVector);
                }
                // The closing piece always runs from the advanced start to the exact segment end,
                // so the tail is never dropped. In the example it spans 9–10; with a length of
                // 11.5 it would span 9–11.5, longer than a dash. A segment shorter than one step
                // yields only this piece, which covers it whole.
                Primitive line = new Primitive();
                line.name = ResourceHelper.withIndex("lines_", numDashes);
                line.transform.setFrom(segment.material);
                line.min.setVector(start);
                line.max.setVector(segment.end);
                primitives.add(line);
            }
            AssetDescriptor2 descriptor = new MultiDescriptor(
                    ResourceHelper.uniqueName(ResourceHelper.prefixedBuilder("LineStrip3D_")),
                    primitives);
            Representation3D rep2d = new LineStrip3D(entity, descriptor);
            // The model is read from the new instance, so the width can only be set after
            // construction. It goes on the group's shader and therefore covers every piece of
            // every segment.
            rep2d.model.getGroup().getShader().lineWidth = stripData.width;
            return rep2d;
        }
    }

    /**
     * Registered under LineStrip3D when the class loads; LineStrip3DData passes this id to its
     * super constructor.
     */
    public static final long typeId = registerStencil("LineStrip3D", new LineStrip3DFactory());

    public LineStrip3D(Entity entity, AssetDescriptor2 descriptor) {
        super(entity, descriptor);
    }

}
