/*
 * Applies a point size and an RGBA color to BackgroundPass's point cloud state, component by
 * component, and records nothing for undo.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.stencil.background.BackgroundPass;
import app.render.stencil.background.BackgroundPass.BackgroundPointCloudState;
import com.badlogic.gdx.graphics.Color;

public class CmdConfigurePointCloud extends CmdBase {

    public int pointSize;
    public Color pointColor;

    public CmdConfigurePointCloud(EditorScreen p) {
        super(p);
        label = "CmdConfigurePointCloud";
        rollbackOnError = false;
    }

    @Override
    public void run() {
        float r = pointColor.r;
        float g = pointColor.g;
        float b = pointColor.b;
        float alpha = pointColor.a;
        // pointCloudState is reached through the class, so this write changes the one shared state
        // object, not a copy owned by this command.
        BackgroundPointCloudState backgroundState = BackgroundPass.pointCloudState;
        backgroundState.pointCloud.red = r;
        backgroundState.pointCloud.green = g;
        backgroundState.pointCloud.blue = b;
        backgroundState.pointCloud.alpha = alpha;
        backgroundState.pointSize = pointSize;
    }

    @Override
    public void rollback() {
    }

}
