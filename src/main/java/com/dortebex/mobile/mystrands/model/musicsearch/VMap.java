package com.dortebex.mobile.mystrands.model.musicsearch;

import java.util.Vector;

/**
 * Maintain a map from keys to values.
 *
 * Implementation: keep key, value pairs in a Vector and look
 * them up by linear search on the key.
 */
public class VMap {

    // -------------------------------------------------------------
    // Utility class

    /**
     * A container to hold an arbitrary (key, value) pair,
     * by public access.
     */
    public static class Pair
    {
        public Pair(Object k, Object v)
        {
            key = k;
            value = v;
        }

        /**
         * Equality per key.
         */
        public boolean equals(Pair p)
        {
            // Takes a Pair, so it overloads rather than overrides Object.equals and is reached
            // only with a Pair-typed argument; lookups in this class compare keys in indexOf.
            return p.key.equals(key);
        }

        // Fields
        public Object key;
        public Object value;
    }

    // ---------------------------------------------------------------
    // Constructors.

    /**
     * Create an empty map
     */
    public VMap() { }

    /**
     * Create a map given just one key-value pair
     */
    public VMap(Object key, Object value) {
        insert(key, value);
    }

    // ---------------------------------------------------------------
    // Methods

    /**
     * Reset the map to empty.
     */
    public void clear() {
        data.removeAllElements();
    }

    /**
     * @return a non-null vector of keys that may be empty
     */
    public Vector getKeys() {
        // A copy, so changing it does not change the map; order is insertion order, and replacing
        // a key keeps its position.
        Vector ret = new Vector(data.size());
        for (int i = 0; i < data.size(); i++) {
            Pair p = (Pair)data.elementAt(i);
            ret.addElement(p.key);
        }
        return ret;
    }

    /**
     * Get the value previously associated with key.
     * @param k non-null
     * @return the value or null if not contained
     */
    public Object getValue(Object k) {
        int i = indexOf(k);
        if (i >= 0)
            return ((Pair)data.elementAt(i)).value;
        // Null is returned both for an absent key and for a key mapped to null; use hasKey to tell
        // them apart.
        return null;
    }

    /**
     * @return true if key is mapped to a value.
     */
    public boolean hasKey(Object k) {
        int i = indexOf(k);
        return (i >= 0);
    }

    /**
     * Add or replace the given value by key.
     * @param k non-null
     * @param v value to store
     * @return true unless replaced existing key entry.
     */
    public boolean insert(Object k, Object v) {
        Pair p = new Pair(k, v);
        int i = indexOf(k);
        if (i >= 0) {
            // Replacing keeps the pair in its original position.
            data.setElementAt(p, i);
            return false;
        }
        else {
            data.addElement(p);
        }
        return true;
    }

    /**
     * Delete any value mapped by key.
     * @return true if did delete something
     */
    public boolean removeKey(Object k) {
        int i = indexOf(k);
        if (i >= 0) {
            // Later pairs shift down by one, keeping their relative order.
            data.removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * @return size of map
     */
    public int size() {
        return data.size();
    }

    // private access methods

    /**
     * @return index of the pair whose key equals target, or -1 if not found.
     */
    private int indexOf(Object target) {
        for (int i = 0; i < data.size(); i++) {
            Pair p = (Pair)data.elementAt(i);
            // Linear search on every lookup, so each call costs time proportional to the map size;
            // target is the receiver, so a null key throws NullPointerException.
            if (target.equals(p.key))
                return i;
        }
        return -1;
    }

    // Fields

    private Vector data = new Vector();
}
