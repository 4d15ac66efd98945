package model.params;

/**
 * Parameters that a loader takes for one asset of type T; each kind of load extends it with its
 * own settings.
 */
public class Factory<T> {
}
