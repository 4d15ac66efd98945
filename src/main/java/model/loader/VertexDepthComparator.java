/*
 * Lets ModelLoader sort boxed vertex numbers so that vertices sharing a position end up adjacent.
 * Each comparison reads both positions from the interleaved float array at the usage 1 offset,
 * moves them relative to the axis point, and compares their squared lengths.
 */
package model.loader;

import com.badlogic.gdx.graphics.VertexAttributes;

import gfx.math.vector3.Vector32;

import java.util.Comparator;

/**
 * Orders vertex indices by the squared distance of their position to a reference point.
 */
public final class VertexDepthComparator implements Comparator {
   /**
    * Floats per vertex in vertices, matching the layout in attributes.
    */
   public final int stride;
   public final VertexAttributes attributes;
   public final float[] vertices;
   public final Vector32 axis;

   @Override
   public final int compare(Object first, Object second) {
      int stride = this.stride;
      VertexAttributes attributes = this.attributes;
      float[] vertices = this.vertices;
      Vector32 axis = this.axis;
      Short index1 = (Short)first;
      Short index2 = (Short)second;
      int pos1 = index1.intValue() * stride + attributes.getOffset(1);
      int pos2 = index2.intValue() * stride + attributes.getOffset(1);
      // Reuses ModelLoader's static scratch vectors, so those vectors hold nothing useful once a
      // sort finishes.
      Vector32 point1 = ModelLoader.tmpVector1;
      float x = vertices[pos1];
      float y = vertices[pos1+1];
      float z = vertices[pos1+2];
      point1.setValues(x, y, z);
      Vector32 point2 = ModelLoader.tmpVector2;
      x = vertices[pos2];
      y = vertices[pos2+1];
      z = vertices[pos2+2];
      point2.setValues(x, y, z);
      // For a vertex at (1,2,2) and axis (0,0,0), len2 is 9; equal positions always give equal
      // distances and compare as 0.
      point1.subVector(axis);
      float distance1 = point1.len2();
      point2.subVector(axis);
      return Float.compare(distance1, point2.len2());
   }

   public VertexDepthComparator(int stride, VertexAttributes attributes, float[] vertices, Vector32 axis) {
      this.stride = stride;
      this.attributes = attributes;
      this.vertices = vertices;
      this.axis = axis;
   }
}
