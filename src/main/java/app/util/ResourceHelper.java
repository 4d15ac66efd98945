/*
 * Static string helpers. Several identical StringBuilder factories start a builder with a given
 * text, and several identical finishers call toString. There is also concatenation with an object
 * or an index, and an iterator factory for InnerArray.
 */
package app.util;

import app.collections.InnerArray;

/**
 * Builders for resource names and messages.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static String concat(String first, Object second) {
        // String concatenation renders second with String.valueOf, so a null becomes the text
        // null.
        return first + second;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder prefixedBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String build(StringBuilder builder) {
        return builder.toString();
    }

    public static String buildName(StringBuilder builder) {
        return builder.toString();
    }

    public static String finish(StringBuilder builder) {
        return builder.toString();
    }

    /**
     * The name is made distinct by the descriptor that receives it (MultiDescriptor appends its
     * counter).
     */
    public static String uniqueName(StringBuilder builder) {
        // Returns the builder's text as it is; nothing is added here.
        return builder.toString();
    }

    /**
     * @return the prefix followed by the index, e.g. "lines_", 3 gives "lines_3"
     */
    public static String withIndex(String prefix, int index) {
        // A negative index keeps its sign: "lines_" with -1 gives "lines_-1".
        return prefix + index;
    }

    public static StringBuilder startName(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String finishName(StringBuilder builder) {
        return builder.toString();
    }

    /** An iterator over the array's items (the second argument is the same array). */
    public static <T> InnerArray.InnerArrayIterator<T> iterate(InnerArray<T> array, InnerArray<T> same) {
        return new InnerArray.InnerArrayIterator<>(array);
    }
}
