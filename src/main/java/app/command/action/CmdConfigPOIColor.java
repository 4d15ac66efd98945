/*
 * Copies eight caller-filled colors into the shared color objects held by PoiType, one front and
 * one back for each of four point-of-interest types. The command writes in place and keeps no
 * previous values, so rollback has nothing to restore.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.scene.points.PoiType;
import com.badlogic.gdx.graphics.Color;

public class CmdConfigPOIColor extends CmdBase {
    /**
     * Every field must be set before run. A null one throws at its own line, after the pairs above
     * it have already been applied.
     */
    public Color addFrontColor;
    public Color addBackColor;

    public Color accessoryFrontColor;
    public Color accessoryBackColor;

    public Color shadeFrontColor;
    public Color shadeBackColor;

    public Color selectedFrontColor;
    public Color selectedBackColor;

    public CmdConfigPOIColor(EditorScreen p) {
        super(p);
        label = "CmdConfigPOIColor";
    }

    @Override
    public void run() {
        // set copies the components into the existing object, so every holder of PoiType.ADD.front
        // sees the new color without fetching it again.
        PoiType.ADD.front.set(addFrontColor.r, addFrontColor.g, addFrontColor.b, addFrontColor.a);
        PoiType.ADD.back.set(addBackColor.r, addBackColor.g, addBackColor.b, addBackColor.a);

        PoiType.ACCESSORY_CONFIG.front.set(accessoryFrontColor.r, accessoryFrontColor.g, accessoryFrontColor.b, accessoryFrontColor.a);
        PoiType.ACCESSORY_CONFIG.back.set(accessoryBackColor.r, accessoryBackColor.g, accessoryBackColor.b, accessoryBackColor.a);

        PoiType.SHADE.front.set(shadeFrontColor.r, shadeFrontColor.g, shadeFrontColor.b, shadeFrontColor.a);
        PoiType.SHADE.back.set(shadeBackColor.r, shadeBackColor.g, shadeBackColor.b, shadeBackColor.a);

        PoiType.SELECTED.front.set(selectedFrontColor.r, selectedFrontColor.g, selectedFrontColor.b, selectedFrontColor.a);
        PoiType.SELECTED.back.set(selectedBackColor.r, selectedBackColor.g, selectedBackColor.b, selectedBackColor.a);
    }

    @Override
    public void rollback() {
    }

}
