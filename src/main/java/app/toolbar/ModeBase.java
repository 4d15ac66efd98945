package app.toolbar;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.ui.editor.EditorScene;
import graphics.texture.Texture2;
import ui.element2d.Button2D;

/**
 * Class for a mode in the slide out menu
 */
abstract public class ModeBase extends SimpleObj {

    /**
     * The button is registered using the model's base texture as its icon.
     */
    public ModeBase(BasicObj model, Texture2 iconTexture) {
        super(model);

        Button2D.Data data = new Button2D.Data(iconTexture);
        EditorScene.addListener(this, data);
    }

    /** Will be implemented by child methods for the specific action */
    public abstract void cycle();

    /** Should not do anything */
    @Override
    public void show(){}

    /** Making the 3D model visible */
    public void showBase(){
        super.show();
    }
}
