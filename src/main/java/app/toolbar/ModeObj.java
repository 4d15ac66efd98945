/*
 * A mode button backed by a FlipWidget: cycle advances the widget to its next mode and passes that
 * mode to its handles, while applyMode switches the button icon between the two textures.
 */
package app.toolbar;

import app.ui.flip.FlipWidget;
import graphics.texture.Texture2;
import app.ecs.render.RenderComponents;
import ui.element2d.Button2D;

/**
 * Class for the mode object using different icons with different orientation
 */
public class ModeObj extends ModeBase{

    public final FlipWidget model;
    public final Texture2 onState;
    public final Texture2 offState;

    public ModeObj(FlipWidget model, Texture2 onState, Texture2 offState) {
        super(model, offState);

        this.model = model;
        this.onState = onState;
        this.offState = offState;
    }

    @Override
    public void cycle(){
        // Change mode
        this.model.mode = this.model.mode.next();

        // Change widget state
        this.model.handles.applyMode(this.model.mode);
        // updateValues runs only when the widget has a style; the mode changes either way.
        if(this.model.style != null) this.model.updateValues();
    }

    /** Apply the icon */
    public void applyMode(FlipWidget.Mode mode){
        Button2D button = (Button2D) this.getComponent(RenderComponents.BUTTON2D);
        // DIMENSION shows offState, the icon given at construction; OVERALL shows onState, and any
        // other mode keeps the current image.
        switch (mode) {
            case DIMENSION:
                button.image = this.offState;
                break;
            case OVERALL:
                button.image = this.onState;
                break;
        }
    }

}
