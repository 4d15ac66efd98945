/*
 * Three ways a call can go out: as an HTTP GET, as an HTTP POST, or as FAKE.
 */
package com.talrerel.osmose.core.model.enums.api;

/**
 * How an API call is sent. FAKE calls carry no request and only mark a step.
 */
public enum ApiCallMode {
    GET,
    POST,
    FAKE
}
