/*
 * Lets the tween engine read and write an EditToolbar's X and Y as a pair under tween type 1.
 */
package app.toolbar;

import aurelienribon.tweenengine.TweenAccessor;

public class ToolbarTweenAccessor implements TweenAccessor {


    @Override
    public int getValues(Object target, int tweenType, float[] returnValues) {
        EditToolbar toolbar = (EditToolbar) target;

        switch(tweenType){
            // Returning 2 tells the engine how many values to interpolate; other types return -1,
            // and setValues leaves the toolbar unchanged for them.
            case 1:
                returnValues[0] = toolbar.getX();
                returnValues[1] = toolbar.getY();
                return 2;
        }

        return -1;
    }

    @Override
    public void setValues(Object target, int tweenType, float[] newValues) {
        EditToolbar toolbar = (EditToolbar) target;

        switch(tweenType){
            case 1:
                toolbar.setX(newValues[0]);
                toolbar.setY(newValues[1]);
        }
    }
}
