/*
 * A MeshPart subtype with no added members; ModelLoader builds its mesh parts as this type.
 */
package model.loader;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;

public class ExtendedMeshPart extends MeshPart {}
