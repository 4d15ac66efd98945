/*
 * Applies one texture rotation angle to chosen children of a furniture object, then refreshes the
 * layout of every group root it touched. The parent is looked up by id first, and a missing one
 * raises UnreferencedObjectException before anything changes.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.furniture.group.GroupContainer;
import furniture.exception.UnreferencedObjectException;
import java.util.HashSet;
import java.util.Set;
import model.data.attribute.AttributeType;
import util.text.ResourceHelper;

public class CmdRotateTexture extends CmdBase {
    
    public static final class RotateTarget {
        
        public final String textureName;
        public final long furnitureId;
        
        public RotateTarget(String textureName, long furnitureId) {
            super();
            this.furnitureId = furnitureId;
            this.textureName = textureName;
        }
        
    }

    /**
     * Each entry names a child of the furniture given by furnitureId. A null textureName makes the
     * rotation apply without a texture name.
     */
    public RotateTarget targets[];
    public float angle;
    public long furnitureId;
    public boolean replaceAll;

    public CmdRotateTexture(EditorScreen p) {
        super(p);
        label = "CmdRotateTexture";
    }

    @Override
    public void run() throws UnreferencedObjectException {
        
        final PlacementManager scene = project.scene;
        final FurnitureObj root = scene.findObjectById(furnitureId);
        // Kept as a set so that a group root reached by several targets is refreshed once, after
        // all attributes are written.
        final Set<GroupContainer> modified = new HashSet<>();

        if (root == null) {
            throw new UnreferencedObjectException(ResourceHelper.append(ResourceHelper.builder("Furniture ID "), furnitureId, " does not exist"));
        }
        
        for (RotateTarget info : targets) {
            final FurnitureObj target = root.findChildById(info.furnitureId);
            if (info.textureName == null) {
                target.createAttributes(replaceAll, AttributeType.TEXTURE_ROTATION_USAGE, angle);
            } else {
                target.createNamedAttributes(replaceAll, info.textureName, AttributeType.TEXTURE_ROTATION_USAGE, angle);
            }
            // Only group containers trigger a refresh, and it goes to the group's root. For
            // example, two targets in the same group give one refreshLayout call.
            if (target instanceof GroupContainer) {
                modified.add(((GroupContainer) target).getRoot());
            }
        }
        
        for (GroupContainer container: modified) {
            container.refreshLayout();
        }
    }

    @Override
    public void rollback() {
    }

}
