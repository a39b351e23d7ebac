/*
 * A resizable array with public fields, so callers read items[0..length) directly. The backing
 * array is made with the element class passed in, so its runtime type matches T. Every insert and
 * delete keeps the slots at length and above null. Indexes are not range-checked here, so a bad
 * index fails inside System.arraycopy.
 */
package MuSIC;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A growing array: items[0..length) are the members. items grows as needed and never shrinks.
 */
public class MuSICExtensibleArray<T> {
    public T[] items;
    public int length = 0;

    @SuppressWarnings("unchecked")
    public MuSICExtensibleArray(Class<T> type) {
        // The element class is needed because a generic array can't be created with new T[16].
        items = (T[]) Array.newInstance(type, 16);
    }

    public int size() {
        return length;
    }

    public void clear() {
        // Nulling the slots drops the references to old members. The capacity stays as it was.
        Arrays.fill(items, null);
        length = 0;
    }

    public void append(T item) {
        insert(item, length);
    }

    // index 0..length; the members from index on move up by one
    public void insert(T item, int index) {
        // Doubles when full, so capacity grows 16, 32, 64 and so on.
        if (length == items.length) items = Arrays.copyOf(items, items.length * 2);
        // Moves length - index members up by one slot. Appending at length moves none.
        System.arraycopy(items, index, items, index + 1, length - index);
        items[index] = item;
        length++;
    }

    public void delete(int index) {
        System.arraycopy(items, index + 1, items, index, length - index - 1);
        // The vacated last slot is nulled so the array no longer refers to the removed member.
        items[--length] = null;
    }

    // sorts items[fromIndex..length); the order of equal members is kept
    public void sort(Comparator<? super T> comparator, int fromIndex) {
        Arrays.sort(items, fromIndex, length, comparator);
    }
}
