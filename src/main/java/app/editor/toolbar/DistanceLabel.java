/*
 * Black label that, on each showAt call, jumps to the given point, fades in while rising 20 units
 * over half a second, then fades out.
 */
package app.editor.toolbar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class DistanceLabel extends Label {
    public DistanceLabel(Skin skin) {
        super("default", skin);
        setFillParent(true);

        setVisible(false);
        setColor(Color.BLACK);
    }

    public void showAt(int x, int y) {
        // Clearing pending actions first lets a quick second press restart the animation instead
        // of running two sequences at once.
        clearActions();
        if (!isVisible()) setVisible(true);

        setPosition(x, y);
        Vector2 endPos = new Vector2(x, y + 20);
        
        addAction(Actions.sequence(
            Actions.parallel(
                Actions.fadeIn(0.3f),
                Actions.moveTo(endPos.x, endPos.y, 0.5f)
            ),
            Actions.fadeOut(0.3f)
        ));
    }
}
