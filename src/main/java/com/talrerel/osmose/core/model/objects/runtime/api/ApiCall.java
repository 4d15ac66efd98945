/*
 * Describes one API call as a value: its type, mode, endpoint, headers, POST body, URL parameters
 * and a mutable payload map. equals and hashCode use type, mode, url, headers, postParameters and
 * payload only. Two calls that differ just in fileSize, urlParameters or computedSteps therefore
 * compare equal and hash alike.
 */
package com.talrerel.osmose.core.model.objects.runtime.api;

import com.talrerel.osmose.core.model.enums.api.APIHeader;
import com.talrerel.osmose.core.model.enums.api.ApiCallMode;
import com.talrerel.osmose.core.model.enums.api.ApiType;

import app.common.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An API call description.
 */
public final class ApiCall implements Serializable {

    /**
     * Starts empty and is filled after construction; since it takes part in equals and hashCode,
     * changing it while the call sits in a hash-based collection leaves the call stored under a
     * stale hash.
     */
    public final Map<String, Object> payload = new HashMap<>();
    public final ApiType type;
    public final ApiCallMode mode;
    /**
     * API endpoint for this call.
     */
    public final String url;
    /**
     * File size this call is associated with.
     */
    public final Long fileSize;
    /**
     * Key-value pairs for headers.
     */
    public final Map<String, APIHeader> headers;
    /**
     * POST data to be sent with this call.
     */
    public final String postParameters;
    /**
     * Key-value pairs of parameters to be concatenated with the URL.
     */
    public final Map<String, Object> urlParameters;
    /**
     * Number of steps computed for this call.
     */
    public int computedSteps;

    public ApiCall(
            ApiType type,
            ApiCallMode mode,
            String url,
            Long fileSize,
            Map<String, APIHeader> headers,
            String postParameters,
            Map<String, Object> urlParameters
    ) {
        this.type = type;
        this.mode = mode;
        this.url = url;
        this.fileSize = fileSize;
        // The headers map is kept as the same reference the caller passed, so later changes by the
        // caller show through this call.
        this.headers = headers;
        this.postParameters = postParameters;
        // A null map becomes an empty one, so urlParameters is never null; headers gets no such
        // default and may stay null.
        this.urlParameters = urlParameters != null ? urlParameters : new HashMap<>();
    }

    @Override
    public boolean equals(Object other) {
        // Each field check is null-safe, so a field that is null in both calls counts as equal.
        if (other == null || other.getClass() != ApiCall.class)
            return false;

        final ApiCall call = (ApiCall) other;
        if (!CommonUtils.equalsNullSafe(type, call.type))
            return false;
        if (!CommonUtils.equalsNullSafe(mode, call.mode))
            return false;
        if (!CommonUtils.equalsNullSafe(url, call.url))
            return false;
        if (!CommonUtils.equalsNullSafe(headers, call.headers))
            return false;
        if (!CommonUtils.equalsNullSafe(postParameters, call.postParameters))
            return false;
        if (!CommonUtils.equalsNullSafe(payload, call.payload))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals, in the same order, so equal calls always yield
        // equal hashes.
        int hash = 0;

        hash = CommonUtils.combineHash(hash, type);
        hash = CommonUtils.combineHash(hash, mode);
        hash = CommonUtils.combineHash(hash, url);
        hash = CommonUtils.combineHash(hash, headers);
        hash = CommonUtils.combineHash(hash, postParameters);
        hash = CommonUtils.combineHash(hash, payload);

        return hash;
    }
}
