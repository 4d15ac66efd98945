/*
 * Supplies a new SdkData per call; AppInitializer uses it as a lazy initializer.
 */
package app.configurator3

import app.sdk.data.SdkData

object SdkDataFactory : () -> SdkData {

    override fun invoke(): SdkData = SdkData()
}
