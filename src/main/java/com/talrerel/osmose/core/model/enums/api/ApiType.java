/*
 * Gives each API kind a fixed number of UI progress steps and a map from call index to steps,
 * which is filled from outside when calls are added. For example, HBM_FURNITURES has 10 steps and
 * most other kinds have 1.
 */
package com.talrerel.osmose.core.model.enums.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Kind of API a call goes to. Each kind has a number of progress steps shown in the UI, spread over
 * its calls by EndpointCalls.addCall into preCalculatedSteps.
 */
public enum ApiType {
    TALREREL(1),
    FURNITURES(1),
    FURNITURES_SIMPLE(1),
    GENERIC_SEARCH(1),
    HBM_FURNITURES(10),
    HBM_FURNITURES_END(1),
    HBM_CATEGORIES(2),
    HBM_CATEGORIES_TRANSLATIONS(1);

    private final int uiSteps;
    /**
     * Enum constants are single instances, so this map is shared by every user of the constant for
     * the whole run and keeps whatever was put in it.
     */
    private final Map<Integer, Integer> preCalculatedSteps = new HashMap<>();

    ApiType(int uiSteps) {
        this.uiSteps = uiSteps;
    }

    public int uiSteps() {
        return uiSteps;
    }

    /**
     * @return steps per call index, filled when calls are added
     */
    public Map<Integer, Integer> preCalculatedSteps() {
        return preCalculatedSteps;
    }
}
