/*
 * Marks an information spot on a furniture object. The constructor copies the anchor's id, names
 * the point after it and builds an INFO render component, which onModeChanged rebuilds at the
 * current screen position and scale.
 */
package app.scene.points;

import app.ui.editor.EditorScene;
import app.ui.editor.draw.PointRender;
import app.furniture.FurnitureObj;
import app.serial.anchor.PlainAnchor;
import app.ecs.render.RenderComponents;

public class InfoPoint
extends PoiObj {
    public final String pointId;

    @Override
    public final void onModeChanged() {
        EditorScene.dispatchToEntity(this, RenderComponents.RENDER_KEY);
        PointRender.PointRenderComponent pointRender = new PointRender.PointRenderComponent(PoiType.INFO, this.scale);
        pointRender.setPosition(this.screenPosition.x, this.screenPosition.y);
        EditorScene.addListener(this, pointRender);
    }

    public InfoPoint(PlainAnchor plainAnchor, FurnitureObj parent) {
        super(parent);
        this.pointId = plainAnchor.id;
        this.setName("InfoPoint_" + this.pointId);
        this.onModeChanged();
    }
}
