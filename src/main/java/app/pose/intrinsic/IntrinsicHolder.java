package app.pose.intrinsic;

import p1.f.h.c;

/**
 * Shared holder so the intrinsics set in calibrate are seen by computePose.
 */
public class IntrinsicHolder {
    public c intrinsic = null;
    public IntrinsicHolder() {
    }
}
