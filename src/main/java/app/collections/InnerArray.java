/*
 * A growable, array-backed list that exposes its storage and element count as public fields, with
 * the live elements in items[0..size). Appends grow the backing array by 1.75 times, to at least 8
 * slots, when it is full, and grow copies the kept prefix into a new array. Removal by value swaps
 * the last element into the gap, while removal by index shifts the tail, so only the second keeps
 * order. The nested iterator reads the fields directly and so sees changes at once.
 */
package app.collections;

import app.collections.filter.Filterable;
import shader.defaults.ShaderUtils;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class InnerArray<DataType> implements List<DataType>, Filterable<DataType> {

    /**
     * Backing storage; only the first size slots are live.
     */
    public DataType[] items;
    /**
     * The number of live elements; code that writes it directly must keep it at most items.length.
     */
    public int size;

    public InnerArray() {
        this(16);
    }

    @SuppressWarnings("unchecked")
    public InnerArray(int capacity) {
        // Generic arrays cannot be created, so an Object array is cast and the runtime array is
        // never typed. A capacity of 0 is allowed, because the first add grows it to 8.
        items = (DataType[]) new Object[capacity];
    }

    public InnerArray(List<? extends DataType> array) {
        // The initial capacity is read through a cast to InnerArray, so an argument that is any
        // other List type throws ClassCastException.
        this(((InnerArray<?>) array).size);
        this.addAll(array);
    }

    @SuppressWarnings("unchecked")
    public InnerArray(DataType component) {
        // The array holds exactly one slot, so the next add grows it to max(8, 1) = 8 slots.
        items = (DataType[]) new Object[]{component};
        size = 1;
    }

    public void appendArray(DataType[] array) {
        // Check for an empty array.
        if (array.length == 0) {
            return;
        }

        // With start 0 and end equal to the length, this check passes for every non-empty array.
        checkRange(array.length, 0, array.length);

        // Check the capacity.
        if ((size + array.length) > items.length) {
            // Pre-sizing to the exact total means the add loop below never grows again; for
            // example, size 10 with capacity 16 plus 8 items grows to 18.
            grow(size + array.length);
        }

        for (int i = 0; i < array.length; i++) {
            add(array[i]);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean add(DataType value) {
        if (size == items.length) {
            // For example, a full size of 16 grows to (int)(16*1.75) = 28. Taking the max with 8
            // covers sizes 0 to 4, where the product would fall below 8.
            grow(Math.max(8, (int)(size * 1.75f)));
        }
        items[size++] = value;
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends DataType> collection) {
        try {
            // A null collection, or any exception thrown while adding, is caught, printed and
            // reported as false, and elements added before the failure stay in the list.
            if (collection == null) throw new NullPointerException("addAll: collection must not be null!");
            // Iterating over a toArray snapshot lets a collection be added to itself without
            // chasing its own growth.
            for (Object elem : collection.toArray()) {
                add((DataType) elem);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public void grow(int newSize) {
        // A newSize below size truncates the list: only the first newSize elements are copied, and
        // size shrinks to match.
        DataType[] newTable = (DataType[]) new Object[newSize];

        for (int i = 0; i < Math.min(size, newSize); i++) {
            newTable[i] = items[i];
        }

        this.items = newTable;
        this.size = Math.min(size, newSize);
    }

    @Override
    public void clear() {

        // Only the live slots are nulled and the capacity is kept, so the array can be reused
        // without reallocating.
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    @Override
    public boolean contains(Object object) {

        int idx = indexOf(object);
        return (idx != -1);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        // An empty collection returns true. Each lookup is a linear scan, so the cost is size
        // times the collection's size.
        for (Object item : collection) {
            if (indexOf(item) == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <Output extends DataType> InnerArray<Output> filter(Matcher2<DataType> matcher, InnerArray<Output> unused) {

        // Matches are collected into a new array of 16 slots rather than the second argument. The
        // unchecked cast to Output is needed because the matcher cannot prove the subtype.
        InnerArray<Output> out = new InnerArray<>(16);
        InnerArrayIterator<DataType> itr = new InnerArrayIterator<>(this);

        while (itr.hasNext()) {
            DataType value = itr.next();
            if (matcher.matches(value)) {
                out.add((Output) value);
            }
        }

        return out;
    }

    public DataType[] copyRange(DataType[] array, int start, int end) {

        // Equal start and end copy nothing and skip both checks.
        if (start != end) {
            if (array.length < (end - start)) {
                throw new IndexOutOfBoundsException("[InnerArray] : Given array cannot contain InnerArray datas.");
            }

            checkRange(size, start, end);

            // Elements keep their own indices in the target, so items[i] is written to array[i].
            for (int i = start; i < end; i++) {
                array[i] = items[i];
            }
        }
        return array;
    }

    @Override
    public DataType get(int index) {
        // Only the upper bound is checked here; a negative index reaches the array access and
        // throws ArrayIndexOutOfBoundsException.
        if (index >= size) {
            throw new IndexOutOfBoundsException("[InnerArray] : index : " + index + " is out of the array bound : " + size);
        }
        return items[index];
    }

    @Override
    public int indexOf(Object object) {

        // For null case.
        if (object == null) {
            // Nulls are matched by identity, since equals cannot be called on null.
            for (int i = 0; i < size; i++) {
                if (items[i] == null) {
                    return i;
                }
            }
        } else {
            // for not null case.
            for (int i = 0; i < size; i++) {
                // The argument's equals decides each match, and the first match wins.
                if (object.equals(items[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return (size == 0);
    }

    @Override
    public Iterator iterator() {

        return new InnerArrayIterator<>(this);
    }

    @Override
    public boolean remove(Object object) {

        // For example, removing B from [A, B, C, D] gives [A, D, C].
        int index = indexOf(object);
        if (index != -1) {
            // The last element takes the freed slot; order is not kept.
            items[index] = items[size - 1];
            size--;
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean hasChanged = false;
        // Each element of the argument removes at most one match, the first occurrence, so
        // removing duplicates from the list needs duplicates in the argument.
        final int originalSize = size;
        // This alias stays valid because remove(int) shifts within the same array and never
        // reallocates.
        final DataType[] items = this.items;
        int currentSize = originalSize;

        for (Object sample : collection) {
            for (int index = 0; index < currentSize; ++index) {
                if (sample.equals(items[index])) {
                    // index is an int, so this calls remove(int), which shifts the tail and keeps
                    // order, unlike remove(Object).
                    remove(index);
                    currentSize--;
                    hasChanged = true;
                    break;
                }
            }
        }

        return hasChanged || (currentSize != originalSize);
    }

    @Override
    public DataType set(int index, DataType data) {

        if (index >= size) {
            throw new IndexOutOfBoundsException("[InnerArray] : index : " + index + " is out of the array bound :" + size);
        }

        // Returns the value just stored.
        items[index] = data;
        return data;
    }

    @Override
    public int size() {
        return size;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] toArray(T[] array) {

        // A target shorter than size is replaced by a new array of its type holding exactly size
        // elements. Elements beyond size in the target are left untouched.
        if (array.length < size) {
            return (T[]) Arrays.copyOf(items, size, array.getClass());
        }
        // An empty list leaves the target untouched, because copyRange skips a range whose start
        // equals its end.
        copyRange((DataType[]) array, 0, size);
        return array;
    }

    @Override
    public void sort(Comparator<? super DataType> sortFunction) {

        // The live count is passed along with the whole backing array.
        ShaderUtils.mergeSort(items, size, sortFunction);
    }

    @Override
    public List<DataType> subList(int fromIndex, int toIndex) {

        int size = this.size;
        if (fromIndex < 0)
            throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
        if (toIndex > size)
            throw new IndexOutOfBoundsException("toIndex = " + toIndex);
        if (fromIndex > toIndex)
            throw new IllegalArgumentException("fromIndex(" + fromIndex +") > toIndex(" + toIndex + ")");

        // For example, subList(2, 5) on a list of 6 returns a new list of 3 copied elements, and
        // later changes to it do not reach this list.
        int count = toIndex - fromIndex;
        InnerArray<DataType> out = new InnerArray<>(count);

        if (count != 0) {
            int end = fromIndex + count;
            // checkRange rejects a fromIndex equal to size, but a count above 0 already implies
            // fromIndex < toIndex <= size.
            checkRange(size(), fromIndex, end);

            int required = out.size + count;
            if (required > out.items.length) {
                out.grow(required);
            }

            for (int i = fromIndex; i < end; i++) {
                out.add(get(i));
            }
        }

        return out;
    }

    @Override
    public Object[] toArray() {
        Object[] out = new Object[size];
        // The cast is unchecked and erased, so a plain Object array passes as DataType[].
        copyRange((DataType[]) out, 0, size);
        return out;
    }

    @Override
    public String toString() {
        // For example, a list of 1 and 2 prints "[ 1, 2,  ]". Each element's toString is called,
        // so a null element throws NullPointerException.
        StringBuilder builder = new StringBuilder("[ ");
        InnerArrayIterator<DataType> itr = new InnerArrayIterator<>(this);

        while (itr.hasNext()) {
            builder.append(itr.next().toString());
            builder.append(", ");
        }

        builder.append(" ]");
        return builder.toString();
    }

    public static void checkRange(int listSize, int rangeStart, int rangeEnd) {
        // The start must lie below the list size, the end at most the size, and the start at most
        // the end; for size 5, (4, 5) passes but (5, 5) fails.
        if ((rangeStart >= listSize) || (rangeEnd > listSize) || (rangeStart > rangeEnd)) {
            throw new IndexOutOfBoundsException("[InnerArray] : elements are outside of the copied array capacity.");
        }
    }

    /// LIST methods without implementation.
    @Override public int lastIndexOf(Object o){ return 0; }
    @Override public boolean retainAll(Collection<?> c) { return false; }
    @Override public ListIterator<DataType> listIterator() { return null; }
    @Override public ListIterator<DataType> listIterator(int index) { return null; }

    /// LIST with implementations.
    @Override public void add(int index, DataType element) {

        // check the position.
        if (index > size) {
            // An index equal to size appends. A negative index is not caught here and fails inside
            // arraycopy instead.
            throw new IndexOutOfBoundsException("index can't be > size: " + index + " > " + size);
        }

        // resize if necessary.
        if (size == items.length)
            grow(Math.max(8, (int)(size * 1.75f)));

        // Shifts the elements from index to size-1 one slot right; the growth step above makes
        // sure the slot at size exists.
        System.arraycopy(items, index, items, index + 1, size - index);
        size++;
        items[index] = element;
    }

    @Override public DataType remove(int index) {

        // check the position.
        if (index >= size) {
            throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
        }

        final DataType[] arr = items;
        final DataType oldValue = arr[index];
        size--;
        System.arraycopy(arr, index + 1, arr, index, (size - index));
        // Clearing the vacated last slot drops its reference.
        arr[size] = null;
        return oldValue;
    }

    @Override public boolean addAll(int index, Collection<? extends DataType> collection) {
        boolean changed = false;

        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException("Index " + index + " is out of bounds [" + 0 + "," + size + "]");
        }

        // The snapshot array lets the collection be this same list without being read while it
        // shifts.
        Object[] a = collection.toArray();
        int numNew = a.length;

        // Grows to exactly the length needed, so a later add will grow again by the 1.75 rule.
        if (size + numNew > items.length) grow(size + numNew);
        int numToMove = size - index;
        if (numToMove > 0) {
            // The tail moves first so the inserted elements do not overwrite it; for example,
            // inserting x and y at index 1 into [A, B, C] gives [A, x, y, B, C].
            System.arraycopy(items, index, items, index + numNew, numToMove);
        }
        System.arraycopy(a, 0, items, index, numNew);
        size += numNew;
        if (numNew != 0)
            changed = true;
        return changed;
    }

    /**
     * The same iterator under the name most callers use.
     */
    public static class ArrayIterator<DataType> extends InnerArrayIterator<DataType> {

        public ArrayIterator(InnerArray<DataType> array) {

            super(array);
        }
    }

    /**
     * Walks the live slots by reading the list's public fields on each call, so elements appended
     * during iteration are also visited.
     */
    public static class InnerArrayIterator<DataType> implements Iterator<DataType> {

        public InnerArray<DataType> array;
        public int cursor;

        public InnerArrayIterator(InnerArray<DataType> array) {

            this.array = array;
            this.cursor = 0;
        }

        @Override
        public boolean hasNext() {

            return cursor < array.size;
        }

        @Override
        public DataType next() {

            if (cursor >= array.size) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            }
            return array.items[cursor++];
        }

        @Override
        public void remove() {

            // Requires a preceding call to next, since a cursor of 0 means nothing has been
            // returned yet.
            if ((cursor > array.size) || (cursor == 0)) {
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound delete operation.");
            }

            // The last element takes the removed slot and is visited next.
            array.items[cursor - 1] = array.items[array.size - 1];
            array.size -= 1;
            cursor -= 1;
        }
    }
}
