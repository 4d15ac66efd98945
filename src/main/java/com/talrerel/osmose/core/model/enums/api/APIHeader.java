/*
 * Header values where each constant computes its own value when asked, so the timestamp is fresh
 * per call while the content type stays fixed.
 */
package com.talrerel.osmose.core.model.enums.api;

/**
 * Header values an API call can carry.
 */
public enum APIHeader {
    APPLICATION_JSON {
        @Override
        public String value() {
            return "application/json";
        }
    },
    TIMESTAMP_UNIX_GMT {
        @Override
        public String value() {
            // Whole seconds since the Unix epoch with milliseconds dropped, so 1234567 ms gives
            // 1234.
            return Long.toString(System.currentTimeMillis() / 1000L);
        }
    };

    /**
     * @return the header value to send, computed when the call is made
     */
    public abstract String value();
}
