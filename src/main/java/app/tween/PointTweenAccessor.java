/*
 * Lets the tween engine read and set a point-of-interest marker's scale under tween type 0; any
 * other type reads nothing and writes nothing.
 */
package app.tween;

import aurelienribon.tweenengine.TweenAccessor;

import app.scene.points.PoiObj;

public class PointTweenAccessor<PointClass extends PoiObj> implements TweenAccessor {

    // Tween type 0 animates the point's scale; a scale of zero hides the point.
    @Override
    public int getValues(Object obj, int i, float[] fArr) {
        PoiObj poiObj = (PoiObj) obj;
        int count = 0;
        if (i == 0) {
            fArr[0] = poiObj.scale;
            count = 1;
        }
        return count;
    }

    @Override
    public void setValues(Object obj, int i, float[] fArr) {
        PoiObj poiObj = (PoiObj) obj;
        if (i == 0) {
            if (fArr[0] == 0.0f) {
                poiObj.hide();
            } else if (!poiObj.getVisibility()) {
                poiObj.show();
            }
            poiObj.setPoiScale(fArr[0]);
        }
    }
}
