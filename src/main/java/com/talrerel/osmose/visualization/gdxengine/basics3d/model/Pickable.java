package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ar.camera.CameraController;
import app.ui.editor.EditorScene;
import app.ecs.SimpleEntity;
import app.ecs.Entity;
import app.ecs.ComponentSystem;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import gfx.matrix.Matrix42;
import app.graphics.math.Quaternion2;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.render.model.node.ShaderSource;

import lombok.Getter;
import lombok.Setter;

import java.util.Map;

/**
 * Intersectable element of the 3D scene.
 */
public abstract class Pickable extends SimpleEntity {

  /**
   * This reflection matrix is used to mirror objects. It is applied once to the local matrix and
   * then reset, so only a new setReflection mirrors the object again.
   */
  private final Matrix42 reflection = new Matrix42();
  /**
   * represents the position space shift between the base node of the model and the actual position
   * of the rendered geometry.
   */
  private final Vector32 offsetBasePos = new Vector32(0.0F);
  /**
   * Center position offset relative to the object's local coordinate system.
   */
  private final Vector32 posToCn = new Vector32(0.0F);
  /** Reusable transformation applied to the local matrix. */
  private final TransformComponent.Defaults tmpTransformation = new TransformComponent.Defaults();
  /**
   * Whether this object is a room.
   */
  @Getter
  private boolean isARoom;
  /**
   * Boolean state defining the object selection capacity.
   */
  @Getter
  @Setter
  private boolean isSelectable = true;
  /**
   * Name of the object, set from its file path.
   */
  @Getter
  private String name = "noName";

  /**
   * Registers this object with the editor scene as a listener on its transform component, so every
   * Pickable must be built on an entity that carries that component.
   */
  public Pickable(final Entity entity) {
    super(entity);
    EditorScene.addListener(this, new ComponentSystem.ComponentDescriptor(TransformSystem.componentId));
  }

  public abstract OrientedBox getObjectBoundingBox();

  public abstract OrientedBox getWorldBoundingBox();

  public abstract OrientedBox getWorldBoundingBox(Matrix42 parentMatrix);

  public abstract Map<Pickable, OrientedBox> getInnerOBBs();

  public abstract OrientedBox getExternalModelBB();

  public abstract ConvexHull getObjectHull();

  public abstract ConvexHull getWorldHull();

  public abstract boolean getVisibility();

  public abstract boolean get2DPick(Vector22 converter);

  public abstract ShaderSource.Intersection intersect(Ray2 localPickRay);

  public abstract ShaderSource.Intersection intersect(
      Ray2 localPickRay,
      ShaderSource.IntersectionMode mode
  );

  public abstract void remove();

  public abstract void show();

  public abstract void hide();

  public abstract void computePosToCn(Model3D.Orientation orientation);

  public abstract void centerInstanceToPos(Model3D.Orientation orientation);

  /**
   * Does nothing by default; subclasses override it to react to the camera each time the
   * referencer updates all objects.
   */
  public void update(final CameraController cameraProvider) {
  }

  /**
   * Get the object's local position
   */
  public Vector32 getPosition() {
    return ((TransformComponent) this.getComponent(TransformSystem.componentId)).localMatrix.getTranslation();
  }

  /**
   * Get the object's global position
   */
  public Vector32 getWorldPosition() {
    return ((TransformComponent) this.getComponent(TransformSystem.componentId)).worldMatrix.getTranslation();
  }

  /**
   * Builds on the translation read from the local matrix and shifts it by the base offset.
   */
  public Vector32 getBasePos() {
    final var position = this.getPosition();
    // addVector changes position in place, so the offset lands on the vector getPosition returned,
    // not on offsetBasePos.
    position.addVector(this.offsetBasePos);
    return position;
  }

  /**
   * Get a copy of the base position offset.
   */
  public Vector32 getOffsetBasePos() {
    // Returns a new vector so that callers cannot alter the stored offset; use setOffsetBasePos to
    // change it.
    return new Vector32(this.offsetBasePos);
  }

  public void setOffsetBasePos(final Vector32 offsetBasePos) {
    this.offsetBasePos.set(offsetBasePos);
  }

  public void setPosToCn(final Vector32 posToCn) {
    this.posToCn.set(posToCn);
  }

  /**
   * Each call allocates a new quaternion filled from the world matrix, so the caller may modify
   * the result freely.
   */
  public Quaternion2 getWorldRotation() {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    final var sysQuat = new Quaternion2();
    transform.worldMatrix.getRotation(sysQuat, true);
    return sysQuat;
  }

  public Quaternion2 getRotation() {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    final var sysQuat = new Quaternion2();
    transform.localMatrix.getRotation(sysQuat, true);
    return sysQuat;
  }

  /**
   * Get the position of the object's "center-ish".
   */
  public Vector32 getCenteredPos() {
    // The center offset is stored in unrotated local axes, so it is rotated by the local rotation
    // before it is added. For example, a shift of (1,0,0) under a 90 degree turn about Y adds
    // about (0,0,-1) to the translation.
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    Vector32 storePos = transform.localMatrix.getTranslation();
    Vector32 newPosition = new Vector32(storePos);
    Vector32 cnShift = new Vector32(this.posToCn);
    Quaternion2 rotation = new Quaternion2();
    transform.localMatrix.getRotation(rotation, true);
    cnShift.rotate(rotation);
    newPosition.addVector(cnShift);
    return newPosition;
  }

  public Vector32 getScale() {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    Vector32 storeSca = new Vector32(0.0F);
    // Reads the scale out of the local matrix; setScale divides by each component of this result.
    transform.localMatrix.getScale(storeSca);
    return storeSca;
  }

  public Matrix42 getMatrix() {
    // Returns the live world matrix itself, not a copy, so writing to it changes the transform
    // directly.
    return ((TransformComponent) this.getComponent(TransformSystem.componentId)).worldMatrix;
  }

  /**
   * To use with a quaternion direction : object rotation around the given position with a given
   * direction.
   */
  public void rotateAround(
      final Quaternion2 direction,
      final Vector32 objectPosition
  ) {

    /**
     * Feed translation with object's local position in the non rotated space.
     */
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    // Builds T(p) * R * T(-p) and then multiplies in the current local matrix, which rotates the
    // object about p and not about its own origin.
    final var localTransform = new Matrix42();
    localTransform.translate(objectPosition.x, objectPosition.y, objectPosition.z);
    /**
     * Rotate with the given direction.
     */
    localTransform.rotate(direction);
    // Translating back by -p after the rotation keeps the pivot point fixed in place.
    localTransform.translate(-objectPosition.x, -objectPosition.y, -objectPosition.z);
    localTransform.mul(transform.getLocalMatrix());
    transform.setLocalMatrix(localTransform);
    // A reflection set earlier is already in the local matrix and is not applied again.
    this.updateMatrix();
  }

  /**
   * To use with an axis and an angle value : object rotation around the given position with a
   * given 3D vector coordinates, and a rotation angle.
   */
  public void rotateAround(
      final Vector32 axis,
      final float degAngle,
      final Vector32 objectPosition
  ) {
    final var direction = new Quaternion2(axis, degAngle);
    this.rotateAround(direction, objectPosition);
  }

  /**
   * Reflect object around a specific matrix. Used to mirror an object according to a given 3D axis.
   */
  public void setReflection(final Matrix42 objectReflect) {
    // Copies the raw values, so later changes to objectReflect have no effect here.
    this.reflection.set(objectReflect.values);
    // updateMatrix premultiplies the local matrix by the reflection, so every call mirrors the
    // object once more.
    this.updateMatrix();
  }

  public void setRotation(
      final Vector32 camPosition,
      final Vector32 intersectionGlobalPosition,
      final boolean ignoreCurrentRotation
  ) {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);

    // This quaternion is computed but never read; the orientation actually applied is recomputed
    // on the next line.
    Quaternion2 intersectionRotationFromNegativeCamDirection = new Quaternion2();
    intersectionRotationFromNegativeCamDirection.setFromVectors(
        camPosition,
        intersectionGlobalPosition
    );

    this.tmpTransformation.reset();
    tmpTransformation.orientation.setFromVectors(camPosition, intersectionGlobalPosition);

    // Multiplying by the conjugate of the current rotation turns the target into a relative delta,
    // so that transform.update, applied on top of the current state, ends at the target
    // orientation.
    if (!ignoreCurrentRotation) {
      final var qCn = this.getRotation();
      qCn.conjugate();
      tmpTransformation.orientation.mul(qCn);
    }

    transform.update(this.tmpTransformation);
    this.updateMatrix();
  }

  /**
   * Set the rotation of the object from the given axis and angle.
   */
  public void setRotation(
      final Vector32 axis,
      final float degAngle,
      final boolean ignoreCurrentRotation
  ) {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);

    // Compute quaternion rotations
    this.tmpTransformation.reset();
    // The angle is in degrees.
    this.tmpTransformation.orientation.setFromAxisDeg(axis, degAngle);

    if (!ignoreCurrentRotation) {
      final var currentOrientationCn = this.getRotation();
      currentOrientationCn.conjugate();
      this.tmpTransformation.orientation.mul(currentOrientationCn);
    }
    transform.update(tmpTransformation);
    updateMatrix();
  }

  public void setRotation(
      final Quaternion2 rotation,
      final boolean ignoreCurrentRotation
  ) {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);

    // Compute quaternion rotations
    this.tmpTransformation.reset();
    this.tmpTransformation.orientation.setFrom(rotation);

    if (!ignoreCurrentRotation) {
      // The conjugate cancels the current local rotation, so the result is absolute unless
      // ignoreCurrentRotation is true.
      final var currentOrientationCn = this.getRotation();
      currentOrientationCn.conjugate();
      this.tmpTransformation.orientation.mul(currentOrientationCn);
    }
    transform.update(tmpTransformation);
    updateMatrix();
  }

  public void setPosition(
      final float x,
      final float y,
      final float z,
      final boolean ignoreCurrentPos
  ) {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    // The shared temp transform is reset before each use, so no earlier translation, rotation or
    // scale carries over; this is not reentrant.
    this.tmpTransformation.reset();

    // set vector transformation equal to the given vector
    this.tmpTransformation.translation.x = x;
    this.tmpTransformation.translation.y = y;
    this.tmpTransformation.translation.z = z;

    // Subtracting the current position makes the update move the object to (x,y,z); with
    // ignoreCurrentPos true, (x,y,z) is applied as an offset instead.
    if (!ignoreCurrentPos) {
      this.tmpTransformation.translation.subVector(this.getPosition());
    }

    transform.update(this.tmpTransformation);
    this.updateMatrix();
  }

  public void setPosition(
      final Vector32 newLocalPosition,
      final boolean ignoreCurrentPos
  ) {
    this.setPosition(
        newLocalPosition.x,
        newLocalPosition.y,
        newLocalPosition.z,
        ignoreCurrentPos
    );
  }

  public void setScale(
      final float x,
      final float y,
      final float z,
      final boolean ignoreCurrentScale
  ) {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    this.tmpTransformation.reset();
    // set vector scale equal to the given vector
    this.tmpTransformation.scale.x = x;
    this.tmpTransformation.scale.y = y;
    this.tmpTransformation.scale.z = z;

    // To ignore scaling contribution, the equation that needs to be solve is
    // ls * ns = cs -> ns = cs/ls = cs * (1/ls)
    if (!ignoreCurrentScale) {
      // A current scale component of zero gives an infinite factor here. For example, a current
      // scale of 2 with a target of 4 yields a delta of 2.
      final var currentScaleCn = this.getScale();
      this.tmpTransformation.scale.scaleComponents(
          (1 / currentScaleCn.x),
          (1 / currentScaleCn.y),
          (1 / currentScaleCn.z)
      );
    }

    transform.update(this.tmpTransformation);
    this.updateMatrix();
  }

  public void setScale(
      final Vector32 newLocalScale,
      final boolean ignoreCurrentScale
  ) {
    this.setScale(
        newLocalScale.x,
        newLocalScale.y,
        newLocalScale.z,
        ignoreCurrentScale
    );
  }

  /**
   * Integrity method for mirror operation.
   */
  public void updateMatrix() {
    final var transform = (TransformComponent) this.getComponent(TransformSystem.componentId);
    // The reflection is premultiplied onto the current local matrix once, then reset, so later
    // calls keep the mirror as it is.
    final var localTransform = new Matrix42(this.reflection);
    localTransform.mul(transform.getLocalMatrix());
    transform.setLocalMatrix(localTransform);
    this.reflection.idt();
  }

  public void setAsRoom(boolean isARoom) {
    this.isARoom = isARoom;
  }

  /**
   * Set the object's name using its file path.
   *
   * @param name
   */
  public void setName(final String name) {
    // Keeps only the text after the last '/', so "a/b/chair.obj" becomes "chair.obj"; a name that
    // ends in '/' gives an empty string.
    final String[] names = name.split("/");
    this.name = names[names.length - 1];
  }
}
