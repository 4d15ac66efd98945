/*
 * Maps a configuration and a part instance to the list of parts that can go with it, through one
 * of two shared instances. ACCESSORIES asks the data layer's accessory loader for the part's
 * location and compatibility. SHADES runs a shade search for the part, starting from an empty
 * search output. Both read DataLayerManager.instance at call time and use FillMode.NOTHING, and
 * each result is copied into a new ArrayList, so the caller gets a list it can modify without
 * touching the loader's result.
 */
package unnamed;

import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.BasePart;

import app.common.function.BiMapper;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.AccessoryLoader;
import app.datalayer.cached.ShadeData;
import app.targets.loader.FillMode;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ShadeOrAccessoryResolver implements BiMapper<Configuration, PartInstance, List<BasePart<?>>> {
    public static final ShadeOrAccessoryResolver ACCESSORIES;
    public static final ShadeOrAccessoryResolver SHADES;
    /**
     * 0 for accessories, 1 for shades; the constructor is public, so other values can be built and
     * will throw on apply.
     */
    public final int mode;

    static {
        ACCESSORIES = new ShadeOrAccessoryResolver(0);
        SHADES = new ShadeOrAccessoryResolver(1);
    }

    @Override
    public final List<BasePart<?>> apply(Configuration configuration, PartInstance partInstance){
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                Intrinsics.checkNotNullExpressionValue(configuration, "configForShades");
                Intrinsics.checkNotNullExpressionValue(partInstance, "partInstance");
                DataLayerManager dataLayerManager = DataLayerManager.instance;
                // The data layer must be set up before the first call, or checkNotNull throws
                // NullPointerException.
                Intrinsics.checkNotNull(dataLayerManager);
                ShadeData shadeData = dataLayerManager.getShades();
                // A new empty output is created for every call rather than shared between calls.
                ShadeSearch.ShadeSearchOutput empty = ShadeSearch.ShadeSearchOutput.empty();
                Intrinsics.checkNotNullExpressionValue(empty, "ShadeSearchOutput.empty()");
                return new ArrayList<BasePart<?>>(shadeData.searchShades(configuration, empty, partInstance, null, FillMode.NOTHING));
            }
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(configuration, "configForAccessories");
        Intrinsics.checkNotNullExpressionValue(partInstance, "partInstance");
        DataLayerManager dataLayerManager = DataLayerManager.instance;
        Intrinsics.checkNotNull(dataLayerManager);
        AccessoryLoader accessories = dataLayerManager.getAccessories();
        // Only the part's location and compatibility are passed to the loader, not the part
        // instance itself.
        PartInstance.PartLocation partLocation = partInstance.location();
        Intrinsics.checkNotNullExpressionValue(partLocation, "partInstance.location()");
        PartInstance.PartCompatibility partCompatibility = partInstance.compatibility();
        Intrinsics.checkNotNullExpressionValue(partCompatibility, "partInstance.compatibility()");
        return new ArrayList<BasePart<?>>(accessories.getAccessories(configuration, partLocation, partCompatibility, FillMode.NOTHING));
    }

    public ShadeOrAccessoryResolver(int paramInt) {
        this.mode = paramInt;
    }
}
