/*
 * Wraps a time in whole seconds since the epoch and keeps one static cached reading, so a later
 * time can be estimated from elapsed monotonic time. cacheDate must be called before cachedDate
 * returns anything but null, and clearCache returns it to null.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

public class Date implements Serializable {
    private static Long lastRetrievedDateSeconds = null;
    private static Long upTimeForLastRetrievedDate = null;

    public Date(final long date) {
        this.date = date;
    }

    public Date() {
        this.date = System.currentTimeMillis() / 1000;
    }

    public final long date;

    public static void cacheDate(final Date date) {
        lastRetrievedDateSeconds = date.date;
        upTimeForLastRetrievedDate = currentUpTimeSeconds();
    }

    /**
     * Adds the uptime elapsed since caching to the cached seconds. Example: cached 1000 at uptime
     * 50 and asked at uptime 80 gives 1030.
     */
    public static Date cachedDate() {
        if (lastRetrievedDateSeconds != null && upTimeForLastRetrievedDate != null) {
            final long newUpTime = currentUpTimeSeconds();
            final long diff = newUpTime - upTimeForLastRetrievedDate;
            final long newDate = lastRetrievedDateSeconds + diff;
            return new Date(newDate);
        } else {
            return null;
        }
    }

    public static void clearCache() {
        lastRetrievedDateSeconds = null;
        upTimeForLastRetrievedDate = null;
    }

    private static long currentUpTimeSeconds() {
        // Converts System.nanoTime to whole seconds by truncating division, which keeps it
        // independent of wall-clock changes.
        return System.nanoTime() / 1000 / 1000 / 1000;
    }
    }
