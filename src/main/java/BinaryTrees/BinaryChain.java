/*
 * Keeps two parallel lists, keys and items, that always have the same length, so an index into one
 * names the matching entry in the other; add inserts into both at one index, and iteration walks
 * the items in key order.
 */
package BinaryTrees;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Items kept in the order of their keys; an item is put in its place by a binary search. An item
 * whose key is already there goes after the ones with that key.
 */
public class BinaryChain<T> implements Iterable<T> {
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<T> items = new ArrayList<>();

    public void clear() {
        keys.clear();
        items.clear();
    }

    public void add(T item, String key) {
        int low = 0;
        int high = keys.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            // Moving past equal keys is what puts a duplicate last among its equals: with keys [a,
            // b, b, c], adding b ends at low = 3.
            if (keys.get(mid).compareTo(key) <= 0) low = mid + 1;
            else high = mid;
        }
        keys.add(low, key);
        items.add(low, item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
