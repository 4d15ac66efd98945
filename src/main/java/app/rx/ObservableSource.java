/*
 * Empty marker interface implemented by Subject, typed by element.
 */
package app.rx;

public interface ObservableSource<T> {

}
