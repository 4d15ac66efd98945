package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import app.common.Pair2;

import java.util.List;

/**
 * Represents a single trend, containing a list of {@link PhotoPointOfInformation} objects and a type of {@link HomeSlideType#TREND}.
 */
public class Trend extends HomeSlide {
    /**
     * The list passed in is stored without copying, and getPois returns that same list.
     */
    private final List<PhotoPointOfInformation> trendPois;

    public Trend(final long id, final long position, final List<PhotoPointOfInformation> pois) {
        super(id, position);
        this.trendPois = pois;
    }

    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("trend", id());
    }

    public List<PhotoPointOfInformation> getPois() {
        return trendPois;
    }

    @Override public HomeSlideType getType() {
        // Always TREND, whatever the id or position.
        return HomeSlideType.TREND;
    }
}
