/*
 * Maps a URL-and-size pair to its size as a nullable Long.
 */
package app.api.calls

import app.common.Pair2

object DownloadIdExtractor : (Pair2<String, Long>) -> Long? {
    override fun invoke(p: Pair2<String, Long>): Long? = p.second
}
