/*
 * Finds the four corners of a paper sheet in a camera image and keeps the sensor settings needed
 * to relate them to the sheet's real size. The setters write camera intrinsics and an up
 * constraint into the shared PoseTracker, and setPaperSize fills the sheet's world-space corners.
 * detectCorners depends on segmenter.pendingImage being set first. From a seed pixel it crops the
 * image, turns it into a gradient-intensity map and flood-fills the low-gradient region around the
 * seed. It then runs the corner strategies on that blob and reorders the corners using edge
 * lengths and the gravity vector. Scratch images and bounds live on segmenter and are reused
 * between calls.
 */
package app.vellafen;

import geometry.errors.GeometryException;
import geometry.math.Point3D;
import geometry.math.Rectangle2;
import app.history.History;
import image.buffer.Dimensioned;
import app.corners.CornerDetector;
import app.corners.order.ClockwisePointComparator;
import app.corners.strategy.CornerStrategy;
import app.pose.event.Listener;
import app.pose.event.ListenerRegistry;
import app.pose.PoseTracker;
import app.support.math.perspective.PerspectiveCheck;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Stack;

import boofcv.alg.filter.derivative.GradientSobel;
import boofcv.core.image.border.FactoryImageBorderAlgs;
import boofcv.struct.image.GrayU8;

public class VellafenARSystem
{
    public boolean verbose = true ;

    public static VellafenARSystem instance ;

    /**
     * Creates the shared instance on first call only; the constructor stays public, so other
     * instances can still be made directly.
     */
    public static synchronized VellafenARSystem getInstance() {
        if(instance == null) {
            synchronized(VellafenARSystem.class) {
                instance = new VellafenARSystem();
            }
        }
        return instance ;
    }

    /**
     * Field initializers, including eventBus, sensorState and segmenter declared below, run before
     * this body, so they are already non-null here.
     */
    public VellafenARSystem()
    {
        if(verbose)
        {
            System.out.println("#--- [ VellafenAR : init() ]") ;
        }

        // Replaces any listener map the registry had, so each new instance starts with no
        // listeners.
        this.eventBus.listeners = new Hashtable<>() ;

        this.segmenter.reset();
        this.sensorState.reset();

        // Both corner arrays must hold four live points before setPaperSize runs, because it calls
        // set on each element and requireNonNull guards the array.
        this._cornersW = new Point3D[4] ;
        for(int idx = 0 ; idx < _cornersW.length ; ++idx) {
            this._cornersW[idx] = new Point3D(0,0) ;
        }

        this._cornersI = new Point3D[4] ;
        for(int idx = 0 ; idx < _cornersI.length ; ++idx) {
            this._cornersI[idx] = new Point3D(0,0) ;
        }

        // Called with the width and height of a portrait sheet in the same units later used by the
        // world corners.
        this.setPaperSize(210, 297);
        this.sensorState.enabled = false;
        this.verbose = true;
    }

    // Handling of events
    public final ListenerRegistry eventBus = new ListenerRegistry() ;

    // Different Trackers for handling state
    public final PoseTracker   sensorState = new PoseTracker() ;

    public final CornerDetector segmenter  = new CornerDetector() ;

    // A view on the image
    public Dimensioned    imageSource = null ;

    /**
     * _cornersW holds the sheet corners in world space on the y = 0 plane. _cornersI holds image
     * corners; detectCorners needs exactly four and overwrites them in place.
     */
    public Point3D [] _cornersW = null ;
    public Point3D []  _cornersI = null ;

    public void setDeviceOrientation(Point3D orientation) {
        if(orientation != null) {
            Point3D copy = new Point3D(orientation.x, orientation.y, orientation.z);
            if (verbose) {
                System.out.println("#--- Setting device orientation to " + copy);
            }
        }
    }

    /**
     * Only x and y of the stored vector are written; z keeps whatever the camera model already
     * holds.
     */
    public void setSensorSize(float sensorWidth, float sensorHeight){
        if(verbose) {
            System.out.println(String.format("#--- Sensor size: (%f, %f)", sensorWidth, sensorHeight));
        }
        sensorState.camera.sensorSize.x = sensorWidth;
        sensorState.camera.sensorSize.y = sensorHeight;
    }

    public void setFocalLength(float fx, float fy){
        if(verbose) {
            System.out.println(String.format("#--- Focal length: (%f, %f)", fx, fy ));
        }
        sensorState.camera.focal.x = fx;
        sensorState.camera.focal.y = fy;
    }

    public void setCameraResolution(int width, int height){
        if(verbose) {
            System.out.println(String.format("#--- Camera max resolution: %d x %d)", width, height));
        }
        sensorState.camera.imageResolution.setXY(width, height);
    }


    /**
     * The caller's vector is changed in place: its y is negated before the copy. Passing null
     * stores null, which makes detectCorners skip its gravity-based reordering.
     */
    public void setGravity(Point3D vector) {
        // Stays null when vector is null, which clears any earlier up constraint.
        Point3D gravity = null ;

        if(vector != null) {
            // Mutates the caller's object before copying, so the caller sees the flipped y after
            // this returns.
            vector.y = -vector.y ;

            if(verbose) {
                System.out.println(String.format("#--- Setting gravity vector to (%f,%f,%f)", vector.x, vector.y, vector.z));
            }
        }

        if(vector != null) {
            gravity = new Point3D(vector.x, vector.y, vector.z);
            // Normalizing a copy keeps the caller's vector at its original length, though with y
            // already negated.
            gravity.normalize() ;
            if(verbose) {
                System.out.println("#--- | Normalized to "+ gravity.toString());
            }
        }
        sensorState.upConstraint = gravity ;
    }


    /**
     * Centres the sheet on the origin with height along x and width along z. For 210 x 297 the
     * corners are (-148.5,0,-105), (148.5,0,-105), (148.5,0,105) and (-148.5,0,105), so the 210
     * side lies between slots 3 and 0.
     */
    public void setPaperSize(float width, float height) {
        Objects.requireNonNull(_cornersW, "VellafenARSystem _cornersW is null : should not happen !");
        _cornersW[0].set(-height / 2.0f, 0.0f, -width / 2.0f);
        _cornersW[1].set( height / 2.0f, 0.0f, -width / 2.0f);
        _cornersW[2].set( height / 2.0f, 0.0f,  width / 2.0f);
        _cornersW[3].set(-height / 2.0f, 0.0f,  width / 2.0f);
    }

    /**
     * Does nothing for an unregistered type; otherwise every listener receives the same context
     * array in the collection's iteration order.
     */
    public void dispatchEvent(String eventType, Object... context) {
        if (eventBus.listeners.containsKey(eventType)) {
            for( Listener listener : eventBus.listeners.get(eventType))
            {
                listener.onEvent(context);
            }
        }
    }

    /**
     * Rewritten at the end of each successful detectCorners call.
     */
    public boolean perspectiveAmbiguous = false ;

    /**
     * Seeds the search at pixel (x, y) of segmenter.pendingImage. It returns _cornersI itself,
     * filled with four image-space corners, and throws GeometryException when no usable sheet blob
     * or corner set is found.
     */
    public Point3D [] detectCorners(int x, int y) {
        // Thrown as an Error, not an exception, so ordinary catch blocks for exceptions will not
        // see it.
        if (_cornersI == null || _cornersI.length != 4) {
            throw new Error("corners must be an array of size 4");
        }

        ////////////////////////////////////////////////
        // Crop a region around the seed point

        this.segmenter.running = false;
        // The crop rectangle is kept on segmenter, and the final corner mapping reads its x and y.
        if (this.segmenter.helper == null) {
            this.segmenter.helper = new Rectangle2();
        }

        // The crop spans a quarter of the image size on each side of the seed, clamped to the
        // image. For 640x480 and seed (100,100) that gives left 0, top 0, right 260, bottom 220, a
        // 260x220 rectangle.
        int marginX = segmenter.pendingImage.getWidth() / 4;
        int marginY = segmenter.pendingImage.getHeight() / 4;
        int cropLeft = Math.max(0, x - marginX);
        int cropTop = Math.max(0, y - marginY);
        int cropRight = Math.min(segmenter.pendingImage.getWidth(), x + marginX);
        int cropBottom = Math.min(segmenter.pendingImage.getHeight(), y + marginY);
        segmenter.helper.setBounds(cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);

        if (segmenter.isVerbose()) {
            System.out.println("#--- Crop rect : " + segmenter.helper.toString());
        }

        // Existing buffers are reshaped rather than reallocated, so repeated calls reuse their
        // memory.
        if (segmenter.luminance == null) {
            segmenter.luminance = new boofcv.struct.image.GrayF32(segmenter.helper.width, segmenter.helper.height);
        } else {
            segmenter.luminance.reshape(segmenter.helper.width, segmenter.helper.height);
        }

        // Each band of the source contributes a third of the luminance
        float[] luminanceData = segmenter.luminance.getData();
        for (int row = 0; row < segmenter.helper.height; row++) {
            for (int col = 0; col < segmenter.helper.width; col++) {
                int srcX = segmenter.helper.x + col;
                int srcY = segmenter.helper.y + row;
                // Maps the crop pixel back to the row-major index in the full source band.
                int srcIndex = segmenter.pendingImage.getWidth() * srcY + srcX;
                int dstIndex = segmenter.helper.width * row + col;
                luminanceData[dstIndex] = 0.0F;
                for (int band = 0; band < segmenter.pendingImage.getNumBands(); band++) {
                    byte[] bandData = segmenter.pendingImage.getBand(band).getData();
                    luminanceData[dstIndex] += (bandData[srcIndex] & 0xff) / 3.0F;
                }
            }
        }

        segmenter.luminance.clone();

        if (segmenter.isVerbose()) {
            segmenter.log("LUMI", segmenter.luminance);
        }

        // Cloning only yields a GrayF32 of matching size; its contents are overwritten by the
        // Sobel step.
        if (segmenter.gradX == null) {
            segmenter.gradX = segmenter.luminance.clone();
        } else {
            segmenter.gradX.reshape(segmenter.luminance.width, segmenter.luminance.height);
        }

        if (segmenter.gradY == null) {
            segmenter.gradY = segmenter.luminance.clone();
        } else {
            segmenter.gradY.reshape(segmenter.luminance.width, segmenter.luminance.height);
        }

        int sourceWidth = segmenter.pendingImage.getWidth();
        segmenter.pendingImage.getHeight();
        // Scales with image width, with 2 as the lower bound. Width 1900 gives 5, and width 640
        // gives 3200/1900 = 1.68, so 2 is used.
        int blurRadius = (int) Math.max(2.0F, sourceWidth * 5 / 1900.0F);

        // Blur, then replace the luminance by the gradient intensity
        boofcv.alg.filter.blur.BlurImageOps.gaussian(segmenter.luminance, segmenter.luminance, -1.0, blurRadius, null);
        // The extended border repeats edge pixels, so the crop border does not read as a strong
        // edge.
        GradientSobel.process(segmenter.luminance, segmenter.gradX, segmenter.gradY, FactoryImageBorderAlgs.extend(segmenter.luminance));
        // Writes |gx| + |gy| back into luminance, so from here on luminance holds edge strength,
        // not brightness.
        boofcv.alg.feature.detect.edge.GradientToEdgeFeatures.intensityAbs(segmenter.gradX, segmenter.gradY, segmenter.luminance);

        if (segmenter.isVerbose()) {
            segmenter.log("lumi", segmenter.luminance);
        }
        if (segmenter.isVerbose()) {
            System.out.println("#--- Using Gaussian sigma = " + blurRadius);
        }

        // Stretch the gradient intensity to 0..255
        float[] intensity = segmenter.luminance.getData();
        // Min and max are taken over the whole crop so the stretch maps the weakest edge to 0 and
        // the strongest to 255.
        float maxValue = 0.0F;
        float minValue = Float.MAX_VALUE;
        for (int idx = 0; idx < segmenter.luminance.width * segmenter.luminance.height; idx++) {
            float value = intensity[idx];
            maxValue = Math.max(maxValue, value);
            minValue = Math.min(minValue, value);
        }

        if (segmenter.mask == null) {
            segmenter.mask = new GrayU8(segmenter.luminance.width, segmenter.luminance.height);
        } else {
            segmenter.mask.reshape(segmenter.luminance.width, segmenter.luminance.height);
        }

        byte[] maskData = segmenter.mask.getData();
        for (int idx = 0; idx < maskData.length; idx++) {
            // mask has the same pixel count as luminance, so its length bounds this loop. Example:
            // with min 2 and max 52, a value of 27 becomes 25*255/50 = 127.5.
            intensity[idx] = (intensity[idx] - minValue) * 255.0F / (maxValue - minValue);
        }

        // Reset to extremes so the fill below can shrink them; if no pixel qualifies they stay at
        // the extremes and found stays 0.
        this.segmenter.minX = Integer.MAX_VALUE;
        this.segmenter.minY = Integer.MAX_VALUE;
        this.segmenter.maxX = Integer.MIN_VALUE;
        this.segmenter.maxY = Integer.MIN_VALUE;

        // Clears the mask left over from the previous call before cloning it, so searched also
        // starts all zero.
        int maskLength = segmenter.mask.getData().length;
        for (int idx = 0; idx < maskLength; idx++) {
            segmenter.mask.getData()[idx] = 0;
        }

        // searched marks every pixel popped once, whether or not it joined the region, so no pixel
        // is processed twice.
        GrayU8 searched = segmenter.mask.clone();
        Stack<Point3D> seeds = new Stack<Point3D>();
        History.timestamps.add(System.currentTimeMillis());
        // The seed is converted from image coordinates into crop coordinates.
        seeds.push(new Point3D(x - segmenter.helper.x, y - segmenter.helper.y));

        // Flood fill from the seed over pixels with a weak gradient
        int found = 0;
        int searchMaxX = Integer.MIN_VALUE;
        int searchMaxY = Integer.MIN_VALUE;
        int searchMinX = Integer.MAX_VALUE;
        int searchMinY = Integer.MAX_VALUE;
        int searchCount = 0;
        boolean aborted = false;

        // An explicit stack replaces recursion, so large regions cannot overflow the call stack.
        while (!seeds.isEmpty()) {

            // running was set false at entry; if it turns true during the fill, the search stops
            // and is treated as aborted.
            if (this.segmenter.running) {
                aborted = true;
                break;
            }

            Point3D seed = seeds.pop();
            int px = (int) seed.x;
            int py = (int) seed.y;

            if (px < 0 || px >= segmenter.helper.width || py < 0 || py >= segmenter.helper.height || searched.unsafe_get(px, py) == 255) {
                continue;
            }

            searched.unsafe_set(px, py, 255);

            searchMinX = Math.min(searchMinX, px);
            searchMinY = Math.min(searchMinY, py);
            searchMaxX = Math.max(searchMaxX, px);
            searchMaxY = Math.max(searchMaxY, py);

            // A region wider and taller than half the crop is taken as background rather than a
            // sheet, and the search stops.
            if (searchMaxX - searchMinX > segmenter.helper.width * 0.5 && searchMaxY - searchMinY > segmenter.helper.height * 0.5) {
                aborted = true;
                break;
            }

            // Each pixel is counted at most once thanks to searched, so exceeding the pixel count
            // cannot occur in a normal fill and is reported as a failure.
            if (++searchCount > maskLength) {
                if (segmenter.isVerbose()) {
                    System.out.println("#--- processSegmentation(): Problem ... too many pixels visited !");
                }
                throw new GeometryException();
            }

            // Only pixels below 25 on the stretched 0..255 edge scale, about a tenth of the range,
            // join the region and spread to their four neighbours.
            if (segmenter.luminance.unsafe_get(px, py) < 25.0F && segmenter.mask.get(px, py) != 255) {
                segmenter.minX = Math.min(px, segmenter.minX);
                segmenter.minY = Math.min(py, segmenter.minY);
                segmenter.maxX = Math.max(px, segmenter.maxX);
                segmenter.maxY = Math.max(py, segmenter.maxY);
                segmenter.mask.unsafe_set(px, py, 255);

                seeds.push(new Point3D(px - 1, py + 0));
                seeds.push(new Point3D(px + 0, py - 1));
                seeds.push(new Point3D(px + 1, py + 0));
                seeds.push(new Point3D(px + 0, py + 1));
                found++;
            }
        }

        GrayU8 segmentationResult = null;

        // An aborted search leaves segmentationResult null, which leads to the exception below.
        if (!aborted) {
            if (segmenter.isVerbose()) {
                long elapsed = System.currentTimeMillis() - History.timestamps.pop();
                System.out.println(String.format("# tictoc : %s - %d ms", "Paper sheet", elapsed));
                System.out.println("Image prepared !");
                segmenter.log("gradx,grady,lumi,segout", segmenter.gradX, segmenter.gradY, segmenter.luminance, segmenter.mask);
            }

            // Pads the region's bounding box by 10 pixels on each side, clamped to the crop size.
            if (found != 0) {
                segmenter.minX = Math.max(0, segmenter.minX - 10);
                segmenter.minY = Math.max(0, segmenter.minY - 10);
                segmenter.maxX = Math.min(segmenter.helper.width, segmenter.maxX + 10);
                segmenter.maxY = Math.min(segmenter.helper.height, segmenter.maxY + 10);
                if (segmenter.isVerbose()) {
                    System.out.println(String.format("#--- Bounds : %d, %d, %d, %d",
                            segmenter.minX, segmenter.minY, segmenter.maxX, segmenter.maxY));
                }
                // The subimage shares pixels with mask, and the padded minX and minY are kept on
                // segmenter for mapping corners back later.
                segmentationResult = segmenter.mask.subimage(segmenter.minX, segmenter.minY, segmenter.maxX, segmenter.maxY);
                if (segmenter.isVerbose()) {
                    segmenter.log("cropped", segmentationResult);
                }
            } else if (getInstance().verbose) {
                segmenter.log("no-pixel-found", segmenter.luminance, segmenter.mask);
                System.out.println("# No pixel found.");
            }
        }

        // Stored even when null, so a failed call also clears the previous segmentation.
        segmenter.segmentation = segmentationResult;

        if (segmentationResult == null) {
            if (segmenter.isVerbose()) {
                System.out.println(String.format("(%03d,%03d)", x, y));
            }
            throw new GeometryException();
        }

        if (segmenter.isVerbose()) {
            segmenter.log("seg1", segmentationResult);
        }

        ////////////////////////////////////////////////
        // Restrict detection to a close blob around origin

        GrayU8 output = segmentationResult.clone();

        // Both loops run to the end because break leaves only the inner loop. The origin is the
        // first zero pixel in the last row that has one, and stays (0,0) if there is none.
        int originX = 0;
        int originY = 0;

        for (int i = 0; i < segmentationResult.height; i++) {
            for (int j = 0; j < segmentationResult.width; j++) {
                if (segmentationResult.unsafe_get(j, i) == 0) {
                    originY = i;
                    originX = j;
                    break;
                }
            }
        }


        // Zeroes output, which then collects only the pixels the second fill reaches.
        boofcv.alg.misc.PixelMath.multiply(output, 0.0, output);

        // Starting visited as a copy of the segmentation marks the sheet's 255 pixels as visited,
        // so this fill spreads only through zero pixels.
        GrayU8 visited = segmentationResult.clone();

        int maxPixels = segmentationResult.width * segmentationResult.height;
        Stack<Point3D> stack = new Stack<Point3D>();
        // Fills the zero region connected to the origin, which lies outside the sheet blob.
        stack.add(new Point3D(originX, originY));

        int iterations = 0;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        while (!stack.isEmpty()) {

            if (this.segmenter.running) {
                throw new GeometryException();
            }

            Point3D point = stack.pop();
            int newX = (int) point.x;
            int newY = (int) point.y;


            if (newX < 0 || newY < 0 || newX >= segmentationResult.width || newY >= segmentationResult.height || visited.unsafe_get(newX, newY) == 255) {
                continue;
            }

            visited.unsafe_set(newX, newY, 255);

            minX = Math.min(minX, newX);
            minY = Math.min(minY, newY);

            maxX = Math.max(maxX, newX);
            maxY = Math.max(maxY, newY);

            // Compares the fill's extent in segmentation coordinates against half the crop size;
            // breaching both halves throws instead of returning.
            if (maxX - minX > 0.5 * this.segmenter.helper.width && maxY - minY > 0.5 * this.segmenter.helper.height) {
                throw new GeometryException();
            }

            // Only zero pixels spread further, so the fill cannot cross the sheet blob.
            if (segmentationResult.unsafe_get(newX, newY) == 0) {
                output.unsafe_set(newX, newY, 255);

                stack.add(new Point3D(newX - 1, newY + 0));
                stack.add(new Point3D(newX + 0, newY - 1));
                stack.add(new Point3D(newX + 1, newY + 0));
                stack.add(new Point3D(newX + 0, newY + 1));
            }

            iterations++;

            // maxPixels equals the segmentation's pixel count, so this only fires if pixels were
            // popped more often than the image has pixels.
            if (iterations > maxPixels) {
                if (segmenter.isVerbose()) {
                    System.out.println("#--- detectCorners(): Problem ... too many pixels visited !");
                    segmenter.log("visited", visited);
                }
                throw new GeometryException();
            }

        }

        // The inverse of the reached background gives the sheet blob plus any enclosed holes that
        // the outer fill could not enter. BoofCV's invert yields 0/1 values.
        segmentationResult = boofcv.alg.filter.binary.BinaryImageOps.invert(output, null);
        segmenter.segmentation = segmentationResult;
        // creates the shared instance if needed
        getInstance();
        // Scales the 0/1 result to 0/255 for the corner strategies and logging.
        boofcv.alg.misc.PixelMath.multiply(segmentationResult, 255.0, segmentationResult);

        if (segmenter.isVerbose()) {
            segmenter.log("seg2", segmentationResult);
        }

        // Cleared before the loop so a cancellation from an earlier call does not stop this one.
        for (CornerStrategy detector : this.segmenter.strategies) {
            detector.cancelled = false;
        }

        int currentDetector = 0;
        boolean anyDetected = false;
        // Strategies are tried in list order, and the first that reports success fills _cornersI.
        // frameCount ends as the index of the last strategy tried, e.g. 2 when the third one
        // succeeds.
        for (CornerStrategy detector : this.segmenter.strategies) {
            this.segmenter.frameCount = currentDetector;
            currentDetector++;
            boolean detected = detector.detect(segmentationResult, _cornersI);
            if (detected) {
                anyDetected = true;
                break;
            }
        }

        if (!anyDetected) {
            throw new GeometryException();
        }

        // Back from crop coordinates to image coordinates
        for (Point3D corner : _cornersI) {
            // Adds back the crop origin and the padded bounding-box offset, because the strategies
            // work in segmentation coordinates.
            corner.setXY(this.segmenter.helper.x + this.segmenter.minX + corner.x, this.segmenter.helper.y + this.segmenter.minY + corner.y);
        }

        java.util.List<Point3D> vertices = new java.util.ArrayList<>();
        for (Point3D vertex : _cornersI) {
            vertices.add(vertex);
        }

        float sumX = 0.0F;
        float sumY = 0.0F;
        for (int i = 0; i < this._cornersI.length; i++) {
            Point3D v = this._cornersI[i];
            sumX += v.x;
            sumY += v.y;
        }

        float centerX = sumX / (this._cornersI.length);
        float centerY = sumY / (this._cornersI.length);


        Point3D center = new Point3D(centerX, centerY);

        // Sorting around the centroid gives a cyclic order; the list holds the same Point3D
        // objects as _cornersI, so later edits change those objects.
        Collections.sort(vertices, new ClockwisePointComparator(center));

        float top = vertices.get(0).distanceTo(vertices.get(1));
        float bottom = vertices.get(0).distanceTo(vertices.get(3));

        // When the edge from vertex 0 to 1 is longer than the edge from 0 to 3, the order starts
        // at vertex 3 instead. Either way slots 0 to 1 hold the shorter of the two edges that meet
        // at vertex 0.
        if (top > bottom) {
            _cornersI[0] = vertices.get(3);
            _cornersI[1] = vertices.get(0);
            _cornersI[2] = vertices.get(1);
            _cornersI[3] = vertices.get(2);
        } else {
            _cornersI[0] = vertices.get(0);
            _cornersI[1] = vertices.get(1);
            _cornersI[2] = vertices.get(2);
            _cornersI[3] = vertices.get(3);
        }


        int SCALE = 5;
        float SIZE = 1900;

        int imageWidth = segmenter.pendingImage.getWidth();
        int imageHeight = segmenter.pendingImage.getHeight();

        // Same radius formula as the blur, so corners move out by about the amount the blur pulled
        // the edges in.
        int radius = (int) Math.max(2.0f, SCALE * imageWidth / SIZE);


        float ax = 0.0F;
        float ay = 0.0F;

        for (Point3D corner : _cornersI) {
            ax += corner.x;
            ay += corner.y;
        }

        ax = ax / _cornersI.length;
        ay = ay / _cornersI.length;

        // Push every corner away from the centroid by the blur radius
        for (Point3D corner : _cornersI) {
            float xo = corner.x - ax;
            float yo = corner.y - ay;
            // The small constant avoids dividing by zero when a corner lies on the centroid.
            // Example: corner (110,100), centroid (100,100), radius 5 moves it to (115,100).
            float norm = (float) Math.sqrt(Math.pow(xo, 2.0f) + Math.pow(yo, 2.0f) + Math.pow(0.0F, 2.0f)) + 1.0E-8f;

            corner.x += xo / norm * radius;
            corner.y += yo / norm * radius;
        }


        // Start at the corner that ends the shortest edge
        final int n = _cornersI.length;
        int start = 0;

        float min = Float.MAX_VALUE;

        // j is always (i + 1) % n, so the last pass checks the closing edge from slot 3 to slot 0.
        for (int i = 0, j = i + 1; i < n; i++, j = (i + 1) % n) {
            Point3D a = _cornersI[i];
            Point3D b = _cornersI[j];

            float t = a.distanceTo(b);

            if (t < min) {
                min = t;
                // start records the end of the shortest edge. With edge lengths 200, 300, 190 and
                // 310 for 0-1, 1-2, 2-3 and 3-0, start becomes 3.
                start = j;
            }
        }

        // Rotating so start lands in slot 0 puts the shortest edge between slots 3 and 0, matching
        // the short side between _cornersW slots 3 and 0. The earlier example gives the order 3,
        // 0, 1, 2.
        int i0 = start, i1 = (start + 1) % n, i2 = (start + 2) % n, i3 = (start + 3) % n;
        Point3D[] backup = new Point3D[n];
        for (int i = 0; i < n; i++) {
            backup[i] = _cornersI[i];
        }
        _cornersI[0] = backup[i0];
        _cornersI[1] = backup[i1];
        _cornersI[2] = backup[i2];
        _cornersI[3] = backup[i3];


        if (segmenter.isVerbose()) {
            System.out.println("#--- Detect page [ corners ] ");

            for (Point3D point : _cornersI) {
                System.out.println("  - " + point.toString());
            }
        }

        // Null when setGravity was last called with null or never called, in which case the order
        // above is kept.
        Point3D gravity = sensorState.upConstraint;

        // Rotate the corners by two when the page edge points against gravity
        if (gravity != null) {
            float gx = gravity.x;
            float gy = gravity.y;
            // Only the x and y of gravity take part, so the test works in the image plane.
            float norm = (float) Math.sqrt(Math.pow(gx, 2.0) + Math.pow(gy, 2.0) + Math.pow(0.0F, 2.0)) + 1.0E-8f;
            Point3D edge = new Point3D(this._cornersI[3]);
            edge.subtract(this._cornersI[0]);
            edge.normalize();
            // This is the cosine between gravity and the edge from slot 0 to slot 3, which is the
            // shortest edge after the rotation.
            float facing = gx / norm * edge.x + gy / norm * edge.y + 0.0F / norm * edge.z;
            if (facing < 0) {
                if(this.verbose) {
                    System.out.println("#--- Switching z axis direction");
                }
                // Two right shifts by one move each corner two slots, e.g. order a, b, c, d
                // becomes c, d, a, b, so the opposite short edge now joins slots 3 and 0.
                for (int i = 0; i < 2; i++) {
                    Point3D last = _cornersI[_cornersI.length - 1];

                    for (int j = _cornersI.length - 1; j > 0; j--) {
                        _cornersI[j] = _cornersI[j - 1];
                    }
                    _cornersI[0] = last;
                }
            }
        }
        // Evaluated on the final corner order, after any gravity rotation.
        perspectiveAmbiguous = PerspectiveCheck.isAmbiguous(_cornersI, 0.2);
        if(this.verbose) {
            System.out.println("#--- Detected corners");
            for (Point3D corner : _cornersI) {
                System.out.println("#--- | " + corner.toString());
            }
        }
        perspectiveAmbiguous = PerspectiveCheck.isAmbiguous(_cornersI, 0.2);
        if(this.verbose) {
            if (perspectiveAmbiguous) {
                System.out.println("#--- Perspective seems ambiguous !");
            }
            // Prints the length of each edge in cyclic order, from slot i to slot i + 1 and from
            // slot 3 back to slot 0.
            for (int i = 0; i < _cornersI.length; i++) {
                Point3D c0 = this._cornersI[i % _cornersI.length];
                Point3D c1 = this._cornersI[(i + 1) % _cornersI.length];
                System.out.println("#--- D[" + i + "] " + c0.distanceTo(c1));
            }
            System.out.println("#--- ");
        }

        // The same array as the field, so callers that keep it see the results of later calls.
        return this._cornersI ;
    }
}
