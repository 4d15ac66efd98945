/*
 * Estimates the camera pose from pairs of 2D and 3D corners with BoofCV's LMedS-robust PnP and
 * writes the result into a CornerTriple. A caller sets position and viewport first. calibrate then
 * builds a pinhole-radial camera from those values, undistorts each image corner, pairs it with
 * its world corner and solves for the world-to-camera transform. If an up vector is set, it tilts
 * the rotation, then it writes the camera position and two rotation rows into output. getPose
 * returns that same object. After reset, initialize must run again, because calibrate clears lists
 * that reset sets to null.
 */
package app.pose.model;

import app.vellafen.VellafenARSystem;
import app.vellafen.CornerTriple;
import app.pose.intrinsic.IntrinsicHolder;
import geometry.math.Point3D;
import org.ejml.ops.CommonOps;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.alg.geo.WorldToCameraToPixel;
import boofcv.factory.geo.ConfigLMedS;
import boofcv.factory.geo.ConfigPnP;
import boofcv.factory.geo.FactoryMultiViewRobust;
import boofcv.struct.distort.Point2Transform2_F64;
import boofcv.struct.geo.Point2D3D;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.point.Vector3D_F64;
import georegression.struct.se.Se3_F64;
import org.ddogleg.fitting.modelset.ModelMatcher;
import org.ejml.data.DenseMatrix64F;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PnpCameraModel extends CameraModel {

    /**
     * The last world-to-camera transform from the solver; it is null until calibrate has run and
     * again after reset.
     */
    public Se3_F64 pose;
    public Vector3D_F64 translation;
    public DenseMatrix64F rotation;
    public WorldToCameraToPixel projector;
    public List<Point3D_F64> worldPoints;
    public List<Point2D_F64> imagePoints;
    public List<Point2D3D> observations;
    public boofcv.struct.calib.CameraPinholeRadial camera;
    /**
     * This instance is reused by every calibrate until initialize replaces it, so a CornerTriple
     * taken from getPose changes on the next calibrate.
     */
    public CornerTriple output;
    public IntrinsicHolder intrinsic;
    /**
     * Optional up direction in camera coordinates; when it is non-null, calibrate tilts the
     * rotation toward it.
     */
    public Point3D upVector;

    public PnpCameraModel() {
        initialize();
    }

    @Override
    public void reset() {
        // Clears every solved and intermediate value but keeps output, intrinsic, rotation and
        // upVector. The lists become null, so initialize must run before the next calibrate.
        this.pose = null;
        this.camera = null;
        if(imagePoints != null) this.imagePoints.clear();
        imagePoints = null;
        if(worldPoints != null) worldPoints.clear();
        worldPoints = null;
        if(observations != null) observations.clear();
        observations = null;
        projector = null;
        translation = null;
    }

    @Override
    public CornerTriple getPose() {
        return output;
    }


    @Override
    public void calibrate(Point3D[] cornersImage, Point3D[] cornersWorld) {

        // These checks run before any field changes, so a rejected call leaves the previous pose
        // and output as they were.
        if (cornersImage.length != cornersWorld.length)
            throw new IllegalArgumentException("calibrate : the lists of point must have the same size");

        for (Point3D p : cornersImage) {
            if (p == null) {
                throw new NullPointerException("estimateCameraPose: cornersImage points must not be null !");
            }
        }
        for (Point3D p : cornersWorld) {
            if (p == null) {
                throw new NullPointerException("estimateCameraPose: cornersWorld points must not be null !");
            }
        }

        // Builds the intrinsics from the base fields. Example: position (500, 500) and viewport
        // 640x480 give fx=fy=500, skew 0, cx=320, cy=240, width 640, height 480.
        camera = new boofcv.struct.calib.CameraPinholeRadial(position.x,position.y,0,viewCenter.x,viewCenter.y,(int)viewSize.x,(int)viewSize.y);

        // computePose reads the camera through this holder, so it must be assigned before the
        // solve.
        intrinsic.intrinsic = this.camera;

        imagePoints.clear();
        worldPoints.clear();

        for (int i = 0; i < cornersImage.length; i++) {
            Point3D q = cornersImage[i];

            // take off cam distortion
            Point2Transform2_F64 invert = LensDistortionOps.transformPoint(camera).undistort_F64(true, false);
            Point2D_F64 imageCorner = new Point2D_F64();
            // The (true, false) flags ask for pixel input and normalized output, so each corner is
            // stored in normalized image coordinates, the form the PnP observations use.
            invert.compute(q.x, q.y, imageCorner);
            float x = (float) imageCorner.x;
            float y = (float) imageCorner.y;

            imagePoints.add(new Point2D_F64(x, y));
            Point3D p = cornersWorld[i];
            // World points are matched to image points by index, so entry i of both lists
            // describes the same corner.
            worldPoints.add(new Point3D_F64(p.x, p.y, p.z));
        }

        observations.clear();
        // now fill our original model with PnP inputs
        for (int i = 0; i < imagePoints.size(); i++) {
            // Each observation joins the normalized image point and the world point at the same
            // index.
            Point2D_F64 imgC = imagePoints.get(i);
            Point3D_F64 worldP = worldPoints.get(i);
            Point2D3D obs = new Point2D3D(imgC, worldP);
            observations.add(obs);
        }

        // estimate pose
        Se3_F64 result = computePose(intrinsic, observations );
        // rotation refers to the solved pose's own R until the up-constraint branch gives it a new
        // product; pose.R and pose.T are never changed afterwards.
        rotation = result.R;
        pose = result;
        rotation = result.R;

        if(this.upVector != null) {
            if(VellafenARSystem.getInstance().verbose) System.out.println("#--- Using up constraint: " + this.upVector);
            // rotate the up vector by PI around Z, then bring it into world coordinates
            double angle = Math.PI;
            // Row-major Rz(pi): cos is -1 and sin is almost 0, so the matrix is close to diag(-1,
            // -1, 1) and up (0, 1, 0) becomes about (0, -1, 0).
            double[] rotationValues = new double[]{Math.cos(angle), -Math.sin(angle), 0, Math.sin(angle), Math.cos(angle), 0, 0, 0, 1};
            DenseMatrix64F matrix   = new DenseMatrix64F(3, 3, true, rotationValues);
            double[] value = new double[3];
            value[0] = this.upVector.x;
            value[1] = this.upVector.y;
            value[2] = this.upVector.z;
            DenseMatrix64F up = new DenseMatrix64F(3, 1, true, value);
            DenseMatrix64F rss = new DenseMatrix64F(matrix.numRows, up.numCols);
            CommonOps.mult(matrix, up, rss);
            Se3_F64 r = pose;
            DenseMatrix64F r00 = CommonOps.identity(3);
            Vector3D_F64 temp11=new Vector3D_F64();
            r00.set(r.R);
            temp11.set(r.T);
            r00 = r00.copy();
            DenseMatrix64F temp3X1=new DenseMatrix64F(r00.numCols, r00.numRows);
            // R maps world to camera, so its transpose maps camera to world, and upConstraintWorld
            // = R^T * Rz(pi) * up.
            CommonOps.transpose(r00, temp3X1);
            DenseMatrix64F upConstraintWorld = new DenseMatrix64F(temp3X1.numRows, rss.numCols);
            CommonOps.mult(temp3X1, rss, upConstraintWorld);
            Point3D upVectorW = new Point3D((float)upConstraintWorld.data[0],(float)upConstraintWorld.data[1],(float)upConstraintWorld.data[2]);
            if(VellafenARSystem.getInstance().verbose) System.out.println("#--- Up constraint [ world ] = " + upVectorW );
            float tx = (float) upConstraintWorld.data[0];
            float ty = (float) upConstraintWorld.data[1];
            float tz = (float) upConstraintWorld.data[2];
            float sign = 1.0f;
            float m2 = (float) (Math.sqrt(Math.pow(tx,2) + Math.pow(ty,2) + Math.pow(tz,2)));
            // The 1e-8 keeps a zero vector from dividing by zero. Since sign is 1 at this point,
            // m2 is the plain length plus 1e-8.
            m2 = sign * m2 + 1e-8f;
            tx  /= m2;
            ty  /= m2;
            tz  /= m2;
            if(VellafenARSystem.getInstance().verbose) sign = -1.0f;
            // Tilt angles come from the normalized world up. For (0.1, 0.99, 0.1), thetaX ≈ 0.1007
            // and thetaZ ≈ -0.1007 rad. When ty is 0 the float ratio is infinite and atan gives
            // ±pi/2, or NaN if the other component is also 0.
            float thetaZ = -(float) Math.atan(tz / ty);
            float thetaX = (float) Math.atan(tx / ty);

            if(VellafenARSystem.getInstance().verbose) System.out.println("#--- thetaX = " + thetaX);
            if(VellafenARSystem.getInstance().verbose) System.out.println("#--- thetaZ = " + thetaZ);

            DenseMatrix64F temp  = rotation.copy();
            double cx = (double) thetaX;
            double[] MX = new double[9];
            MX[0] = Math.cos(cx);
            MX[1] = -Math.sin(cx);
            MX[2] = 0.0;
            MX[3] = Math.sin(cx);
            MX[4] = Math.cos(cx);
            MX[5] = 0;
            MX[6] = 0;
            MX[7] = 0.0;
            MX[8] = 1.0;
            // MXM rotates about the Z axis by thetaX, mixing x and y.
            DenseMatrix64F MXM = new DenseMatrix64F(3, 3, true, MX);

            DenseMatrix64F rXT = new DenseMatrix64F(MXM.numRows, temp.numCols);
            // Left-multiplying applies the tilt in camera space after the solved world-to-camera
            // rotation: rXT = MXM * R.
            CommonOps.mult(MXM, temp, rXT);

            double cz = thetaZ;
            double[] MZ = new double[9];
            MZ[0] = 1.0;
            MZ[1] = 0.0;
            MZ[2] = 0.0;
            MZ[3] = 0.0;
            MZ[4] = Math.cos(cz);
            MZ[5] = -Math.sin(cz);
            MZ[6] = 0.0;
            MZ[7] = Math.sin(cz);
            MZ[8] = Math.cos(cz);
            // MZM rotates about the X axis by thetaZ, mixing y and z.
            DenseMatrix64F MZM = new DenseMatrix64F(3, 3, true, MZ);

            DenseMatrix64F RzXYT = new DenseMatrix64F(MZM.numRows, rXT.numCols);
            // The final rotation is MZM * MXM * R. Translation below still comes from the untilted
            // pose.T.
            CommonOps.mult(MZM, rXT, RzXYT);

            rotation = RzXYT;
        }

        double r00 = rotation.get(0, 0);
        double r01 = rotation.get(0, 1);
        double r02 = rotation.get(0, 2);
        double r10 = rotation.get(1, 0);
        double r11 = rotation.get(1, 1);
        double r12 = rotation.get(1, 2);
        double r20 = rotation.get(2, 0);
        double r21 = rotation.get(2, 1);
        double r22 = rotation.get(2, 2);

        // translation is pose.T itself, so reset's null assignment does not touch the pose's
        // vector.
        translation= pose.T;
        double d0 = translation.x;
        // compute camera position using inverse rotation and translation vector according formula:
        // t = -R^T * T, where
        // R - rotation matrix
        //     r00  r01  r02
        //     r10  r11  r12
        //     r20  r21  r22
        // ^T is transpose
        DenseMatrix64F temp6X6 = rotation.copy();
        CommonOps.transpose(temp6X6);
        CommonOps.changeSign(temp6X6);
        DenseMatrix64F temp6X1=new DenseMatrix64F(3, 1);
        temp6X1.data[0] = translation.x;
        temp6X1.data[1] = translation.y;
        temp6X1.data[2] = translation.z;
        DenseMatrix64F out  = new DenseMatrix64F(3, 1);
        CommonOps.mult(temp6X6, temp6X1, out);
        float x = (float) out.data[0];
        float y = (float) out.data[1];
        float z = (float) out.data[2];
        output.pointA.set(x, y, z);
        // Rows of a world-to-camera rotation are the camera axes in world coordinates, so pointC
        // is the camera's z (viewing) axis.
        float vx = (float) rotation.get(2,0);
        float vy = (float) rotation.get(2,1);
        float vz = (float) rotation.get(2,2);
        output.pointC.set(vx,vy,vz);

        // pointB is row 1 negated, which is the camera's negative y axis in world coordinates.
        vx = -1f * (float) rotation.get(1,0);
        vy = -1f * (float) rotation.get(1,1);
        vz = -1f * (float) rotation.get(1,2);
        output.pointB.set(vx,vy,vz);

        // The projector uses the solved pose, not the tilted rotation, to map world points to
        // pixels.
        projector = PerspectiveOps.createWorldToPixel(camera, pose);
    }


    /**
     * Runs LMedS with a random seed and 50 cycles, so repeated calls on the same observations can
     * return slightly different poses. If the solver reports failure, it throws a
     * RuntimeException.
     */
    private Se3_F64 computePose(IntrinsicHolder model, List<Point2D3D> observations ) {
        // These checks throw Error, which a catch (Exception) block does not catch.
        if (model.intrinsic == null) throw new Error("PnpRansac: intrinsic is null, use setIntrinsic()");
        if (observations == null)throw new Error("PnpRansac: observations must not be null !");

        boolean verbose = VellafenARSystem.getInstance().verbose;
        ModelMatcher<Se3_F64, Point2D3D> result = FactoryMultiViewRobust.pnpLMedS(new ConfigPnP(model.intrinsic), new ConfigLMedS(new Random().nextLong(), 50));
        if (!verbose) {
            if (!result.process(observations)) throw new RuntimeException("Probably got bad input data with NaN inside of it");
            return result.getModelParameters();
        }
        if (!result.process(observations)) throw new RuntimeException("Probably got bad input data with NaN inside of it");

        return result.getModelParameters();
    }


    public void initialize() {
        // Creates new empty lists, a new output and a new holder, and clears upVector. Calling
        // this after setUpConstraint drops the constraint, and a CornerTriple obtained earlier no
        // longer updates.
        this.imagePoints = new ArrayList<>();
        this.worldPoints = new ArrayList<>();
        this.observations = new ArrayList<>();
        this.output = new CornerTriple();
        intrinsic = new IntrinsicHolder();
        upVector = null;
    }

    @Override
    public void setUpConstraint(Point3D upVector) {
        // Stores the reference, not a copy. Passing null turns the constraint off, but with
        // verbose on a null argument throws from toString before it is stored.
        if(VellafenARSystem.getInstance().verbose) System.out.println("#--- Setting up constraint : " + upVector.toString());
        this.upVector = upVector;
    }


}
