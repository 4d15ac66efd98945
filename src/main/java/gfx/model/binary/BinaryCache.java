package gfx.model.binary;

import com.badlogic.gdx.utils.Array;

import model.params.Factory;

/**
 * Load parameters of a model read from a binary item database (.i3db): the decoded items are kept
 * here, and every load of the model hands out the same iterator over them, reset to the start.
 */
public class BinaryCache<T> extends Factory<T> {

    public final Array<Object> entries = new Array<>();

    public final Array.ArrayIterator<Object> items = new Array.ArrayIterator<>(entries);
}
