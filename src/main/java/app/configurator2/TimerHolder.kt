package app.configurator2

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Centralised timer for some specific timer tasks.
 */
class TimerHolder {
    /**
     * Nullable so that it can be created lazily and released when no task is pending.
     */
    var timer: Timer? = null
    val timers: MutableMap<Int, TimerTask> = HashMap<Int, TimerTask>()
}
