/*
 * Lists three physics choices: none, box collision or hull collision.
 */
package app.view.overlay;

public enum PhysicsMode {
  NO_PHYSIC, BOX_COLLISION, HULL_COLLISION
}
