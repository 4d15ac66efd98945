package app.dorraren

import app.dorraren.DorraRen.ChooserRequest
import app.dorraren.DorraRen.PartLoadingInfo
import app.configuration.ConfigPoint
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Builds the part chooser requests; targetsFor returns null where no targets can be built.
 */
interface TargetLoaderFactory {
    val emptyTargets: ChooserRequest

    fun targetsFor(configPoint: ConfigPoint): ChooserRequest?

    fun partTargetsOf(accessory: Accessory, partInstanceId: Long): PartLoadingInfo
}
