/*
 * Adapts ListBase to Keyed elements. The untyped contains, remove, indexOf and lastIndexOf
 * overrides reject non-Keyed arguments and forward the rest to typed hooks that subclasses can
 * override; by default these hooks call the inherited ListBase versions. Subclasses supply
 * findIndex to locate an element by key, and hasKey and findKey build on it. size is routed
 * through the overridable count.
 */
package app.keyed;

import lists.ListBase;

public abstract class KeyedList extends ListBase {
    // null is passed through to the typed overloads; only foreign types are rejected
    @Override
    public final boolean contains(Object obj) {
        if (obj != null && !(obj instanceof Keyed)) {
            return false;
        }
        return containsKey((Keyed) obj);
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Must return a negative number when no element matches, because hasKey and findKey treat any
     * index of 0 or more as found.
     */
    public abstract int findIndex(Object key);

    public boolean containsKey(Keyed key) {
        return super.contains(key);
    }

    public final boolean hasKey(Object key) {
        return findIndex(key) >= 0;
    }

    public final Keyed findKey(Object key) {
        int index = findIndex(key);
        if (index >= 0) {
            // The element at the found index is cast to Keyed, so a non-Keyed element there throws
            // ClassCastException.
            return (Keyed) get(index);
        }
        return null;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj != null && !(obj instanceof Keyed)) {
            return false;
        }
        return removeKey((Keyed) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        // Non-Keyed arguments report -1, the usual not-found index, without searching the list.
        if (obj != null && !(obj instanceof Keyed)) {
            return -1;
        }
        return indexOfKey((Keyed) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj != null && !(obj instanceof Keyed)) {
            return -1;
        }
        return lastIndexOfKey((Keyed) obj);
    }

    /**
     * Calls super.size directly, so an override of count cannot recurse back through size.
     */
    public int count() {
        return super.size();
    }

    public int indexOfKey(Keyed key) {
        return super.indexOf(key);
    }

    public int lastIndexOfKey(Keyed key) {
        return super.lastIndexOf(key);
    }

    public boolean removeKey(Keyed key) {
        return super.remove(key);
    }
}
