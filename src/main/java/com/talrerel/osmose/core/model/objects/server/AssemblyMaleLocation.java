package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;
import app.common.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Male assembly location, identified by its id and described by its tags.
 */
public class AssemblyMaleLocation implements Comparable<AssemblyMaleLocation>, Serializable {
    /**
     * Identity of the location: equals, hashCode and compareTo rely on it alone, never on the
     * tags.
     */
    private final long id;
    private final AssemblyTags tags;

    public AssemblyMaleLocation(long id, AssemblyTags tags) {
        this.id = id;
        this.tags = tags;
    }

    /**
     * Keeps only overridable locations sharing at least one tag with this one, in the order of the
     * input; returns an empty list when none qualify.
     */
    public final List<AssemblyLocation> allCompatibleLocations(Collection<AssemblyLocation> locations) {
        ArrayList<AssemblyLocation> compatibleLocations = new ArrayList<>();
        for (AssemblyLocation l : locations) {
            if (l.overridable() && tags.isCompatibleWith(l.tags())) {
                compatibleLocations.add(l);
            }
        }
        return compatibleLocations;
    }

    /**
     * Among the compatible locations, keeps the ones whose tags are the most similar
     * to the tags of the related location.
     *
     * @param locations             Set of available locations.
     * @param relatedLocationOrNull Location to compare tags with, or `null` to keep every compatible location.
     * @return The best locations and their similarity.
     */
    public final Pair2<List<AssemblyLocation>, Double> bestCompatibleLocations(
            Collection<AssemblyLocation> locations, AssemblyLocation relatedLocationOrNull) {

        List<AssemblyLocation> bestLocations = new ArrayList<>();
        // Best similarity found so far; stays 0 when no location is compatible.
        double loc = 0;
        List<AssemblyLocation> locs = allCompatibleLocations(locations);
        if (relatedLocationOrNull != null) {
            for (AssemblyLocation a : locs) {
                double sim = a.tags().similarityWith(relatedLocationOrNull.tags());
                // A tie keeps the location alongside the current best ones, so several equally
                // similar locations can be returned together.
                if (bestLocations.isEmpty() || sim >= loc) {
                    // Only a strictly higher score resets the list; Double.compare treats equal
                    // scores as a tie, e.g. 0.8 then 0.8 keeps both.
                    if (Double.compare(sim, loc) != 0) {
                        bestLocations.clear();
                        loc = sim;
                    }
                    bestLocations.add(a);
                }
            }
        } else {
            bestLocations.addAll(locs);
            // Without a related location every compatible location counts as a full match.
            loc = 1;
        }
        return new Pair2<>(bestLocations, loc);
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class check, so a subclass instance never equals an AssemblyMaleLocation with the
        // same id.
        return obj != null && obj.getClass() == AssemblyMaleLocation.class && ((AssemblyMaleLocation) obj).id == id;
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(0, id);
    }

    @Override
    public String toString() {
        return id + " Tags : " + tags.toString();
    }

    @Override
    public int compareTo(AssemblyMaleLocation l) {
        return CommonUtils.compareNullSafe(this.id, l.id);
    }
}
