/*
 * Collections that return their matching elements as an InnerArray, with Matcher2 as the predicate
 * that decides which elements pass.
 */
package app.collections.filter;

import app.collections.InnerArray;

public interface Filterable<DataType> {

    <Output extends DataType> InnerArray<Output> filter(Matcher2<DataType> matcher, InnerArray<Output> output);

    @FunctionalInterface
    interface Matcher2<Data> {
        boolean matches(Data data);
    }

}
