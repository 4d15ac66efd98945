package app.capture.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.editor.view.IntPoint;
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft;
import d.a.a.b.g.geometry.FloatPoint;
import geometry.math.Point3D;
import image.buffer.ImageBuffer;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: a tap on the white page's photo finds the sheet's four corners (BoofCV on a made-up photo). */
@RunWith(RobolectricTestRunner.class)
public class DetectCornersActionTest {
    static final int W = 320, H = 240;
    ConfiguratorController controller;
    WhitePageController whitePage;

    @Before
    public void photoOfASheet() {
        controller = (ConfiguratorController) AppController.getApiClient();
        whitePage = controller.getWhitePageController();
        WhitePageDraft draft = new WhitePageDraft();
        draft.setCameraInfo(new d.a.a.b.g.geometry.IntPoint(W, H), new FloatPoint(4f, 4f), new FloatPoint(6.4f, 4.8f));
        whitePage.setDraft(draft);
    }

    /** A grey table photographed with a white sheet lying on it, from x0,y0 to x1,y1 (or no sheet). */
    void photo(int x0, int y0, int x1, int y1) {
        ImageBuffer image = new ImageBuffer(W, H, 3);
        byte[] pixels = new byte[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                pixels[y * W + x] = (byte) (x >= x0 && x < x1 && y >= y0 && y < y1 ? 240 : 70);
            }
        }
        for (int band = 0; band < 3; band++) image.buffer.getBand(band).setData(pixels.clone());
        whitePage.getArSession().sensorState.camera.imageSize.setXY(W, H);
        whitePage.getArSession().imageSource = image;
        whitePage.getArSession().segmenter.pendingImage = image.buffer;
    }

    @Test
    public void tapOnTheSheetFindsItsCorners() {
        photo(135, 102, 185, 138);
        new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);

        assertNotNull("no page detected", whitePage.getPendingDetection());
        Point3D[] corners = whitePage.getPendingDetection().first;
        assertEquals(4, corners.length);
        for (int[] expected : new int[][] {{135, 102}, {185, 102}, {185, 138}, {135, 138}}) {
            assertTrue("no corner near " + Arrays.toString(expected) + " in " + Arrays.toString(corners),
                    Arrays.stream(corners).anyMatch(c -> Math.abs(c.x - expected[0]) <= 5 && Math.abs(c.y - expected[1]) <= 5));
        }
    }

    @Test
    public void tapOnAPhotoWithoutSheetDetectsNothing() {
        photo(0, 0, 0, 0);
        new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);

        assertNull(whitePage.getPendingDetection());
    }
}
