/*
 * A convenience entry point that filters with a fresh 16-slot InnerArray, using a raw type to
 * bridge the generic output type.
 */
package app.collections.filter;

import app.collections.InnerArray;

public final class Filters {

    @SuppressWarnings("unchecked")
    public static <DataType> InnerArray<DataType> filter(Filterable<DataType> filterable, Filterable.Matcher2<DataType> matcher) {

        return filterable.filter(matcher, new InnerArray(16));
    }
}
