/*
 * Reads one URL field from a Version (displayed marker, marker or video) as an untyped
 * one-argument function. Callers choose the field by choosing one of the shared instances. The
 * argument is named as the old version.
 */
package unnamed;

import com.talrerel.osmose.core.model.objects.server.Version;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VersionUrlGetter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final VersionUrlGetter displayedMarkerUrl = new VersionUrlGetter(0);
    public static final VersionUrlGetter markerUrl = new VersionUrlGetter(1);
    public static final VersionUrlGetter videoUrl = new VersionUrlGetter(2);
    /**
     * 0 is the displayed marker URL, 1 the marker URL and 2 the video URL; other values throw.
     */
    public final int kind;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast fails if anything other than a Version is passed, because the raw
                // Function1 type accepts any object.
                Version version = (Version) obj;
                Intrinsics.checkNotNullParameter(version, "oldVersion");
                String str = version.displayedMarkerUrl;
                // A null field throws here rather than being returned, so callers always get a
                // non-null string.
                Intrinsics.checkNotNullExpressionValue(str, "oldVersion.displayedMarkerUrl");
                return str;
            case 1:
                Version version2 = (Version) obj;
                Intrinsics.checkNotNullParameter(version2, "oldVersion");
                String str2 = version2.markerUrl;
                Intrinsics.checkNotNullExpressionValue(str2, "oldVersion.markerUrl");
                return str2;
            case 2:
                Version version3 = (Version) obj;
                Intrinsics.checkNotNullParameter(version3, "oldVersion");
                String str3 = version3.videoUrl;
                Intrinsics.checkNotNullExpressionValue(str3, "oldVersion.videoUrl");
                return str3;
            default:
                throw null;
        }
    }

    public VersionUrlGetter(int kind) {
        super(1);
        this.kind = kind;
    }
}
