package app.dorraren

import app.dorraren.DorraRen.TargetsRequest
import app.dorraren.DorraRen.TargetsResult
import app.configuration.ConfigPoint
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Each method may return null where no targets can be built.
 */
interface TargetLoaderFactory {
    fun emptyTargets(): TargetsResult?

    fun targetsFor(configPoint: ConfigPoint): TargetsResult?

    fun partTargetsOf(accessory: Accessory?, partInstanceId: Long): TargetsRequest?
}
