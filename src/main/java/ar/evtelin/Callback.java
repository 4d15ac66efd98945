/*
 * Interface with one method, onResult, that takes and returns nothing.
 */
package ar.evtelin;

public interface Callback {

    void onResult();

}
