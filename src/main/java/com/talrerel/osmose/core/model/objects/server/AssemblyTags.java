/*
 * Holds a list of string tags that is parsed from and joined back into a semicolon-separated
 * string, and compares tag lists to place assembly items. isCompatibleWith reports whether the two
 * lists share any exact tag. similarityWith returns 1 on a shared tag and otherwise the best
 * case-insensitive edit-distance score over all tag pairs. Equality and hashing follow the list
 * contents, while ordering compares only the number of tags.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;

import app.common.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * List of tags, precising a location where to set an item on an assembly.
 * Tags are defined as strings.
 */
public class AssemblyTags implements Comparable<AssemblyTags>, Serializable {
    private static final String TAGS_SEPARATOR = ";";
    private final List<String> tags;

    public AssemblyTags(List<String> tags) {
        // The list is kept by reference, not copied, so later changes to the caller's list show
        // through here.
        this.tags = tags;
    }

    public static AssemblyTags tagsFromString(String s) {
        ArrayList<String> tags = new ArrayList<>();
        // A null or empty string gives an empty list; without this check, "".split would yield one
        // empty tag.
        if (s != null && !s.isEmpty()) {
            // String.split drops trailing empty pieces, so "a;b;" gives [a, b], but "a;;b" keeps
            // an empty middle tag.
            Collections.addAll(tags, s.split(TAGS_SEPARATOR));
        }
        return new AssemblyTags(tags);
    }

    public static String tagsToString(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return "";
        }
        return Joiner.on(TAGS_SEPARATOR).join(tags);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == AssemblyTags.class && ((AssemblyTags) obj).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return CommonUtils.combineHash(0, tags);
    }

    public final boolean isCompatibleWith(AssemblyTags tags) {
        for (String tag : this.tags) {
            // Matching uses String.equals, so it is exact and case-sensitive; an empty list on
            // either side gives false.
            if (tags.tags.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public final double similarityWith(AssemblyTags tags) {
        double similarity = 0;
        for (String a : this.tags) {
            if (tags.tags.contains(a)) {
                // An exact shared tag is the highest possible score, so the remaining pairs are
                // skipped.
                return 1;
            }
            for (String b : tags.tags) {
                // Keeps the best pairwise score; if the other list is empty the result stays 0.
                similarity = Math.max(similarity, similarity(a, b));
            }
        }
        return similarity;
    }

    /**
     * Case-insensitive similarity of two strings, from their edit distance relative to the longer one.
     */
    private static double similarity(String a, String b) {
        String shorter;
        String longer;
        if (a.length() < b.length()) {
            shorter = a;
            longer = b;
        } else {
            shorter = b;
            longer = a;
        }
        int length = longer.length();
        // Reached only when both strings are empty, which counts as identical and avoids dividing
        // by zero.
        if (length == 0) {
            return 1;
        }
        // Lowercasing uses the JVM default locale, so scores for some letters can depend on that
        // setting.
        String lowerLonger = longer.toLowerCase(Locale.getDefault());
        String lowerShorter = shorter.toLowerCase(Locale.getDefault());
        // Single-row Levenshtein table: after row i, costs[j] is the edit distance between the
        // first i chars of the longer string and the first j chars of the shorter one.
        int[] costs = new int[lowerShorter.length() + 1];
        for (int i = 0; i <= lowerLonger.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= lowerShorter.length(); j++) {
                if (i == 0) {
                    costs[j] = j;
                } else if (j > 0) {
                    int newValue = costs[j - 1];
                    if (lowerLonger.charAt(i - 1) != lowerShorter.charAt(j - 1)) {
                        newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                    }
                    costs[j - 1] = lastValue;
                    lastValue = newValue;
                }
            }
            if (i > 0) {
                costs[lowerShorter.length()] = lastValue;
            }
        }
        // Example: "Bolts" against "bolt" gives distance 1, so the score is (5 - 1) / 5 = 0.8.
        return (double) (length - costs[lowerShorter.length()]) / length;
    }

    @Override
    public String toString() {
        return tags.toString();
    }

    @Override
    public int compareTo(AssemblyTags assemblyTags) {
        // Orders by tag count only, so two different lists of the same size compare as 0 even
        // though equals is false.
        return CommonUtils.compareNullSafe(tags.size(), assemblyTags.tags.size());
    }
}
