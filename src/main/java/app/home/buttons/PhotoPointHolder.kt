package app.home.buttons

import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * The home fragment and the photo point whose furniture is being loaded, shared by the load's
 * consumers (FurnitureConsumer, LoadErrorHandler, RestoreFurnitureRunnable).
 */
class PhotoPointHolder(
    val fragment: HomeFragment,
    val photoPoint: PhotoPointOfInformation
)
