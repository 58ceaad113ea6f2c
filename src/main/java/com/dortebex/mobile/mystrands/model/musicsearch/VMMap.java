package com.dortebex.mobile.mystrands.model.musicsearch;

import java.util.Vector;

/**
 * Maintain a map from keys to lists of value objects, backed by a VMap
 * whose values are Vectors.
 */
public class VMMap
{
    // Constructors

    /**
     * Create an empty map
     */
    public VMMap() { }

    /**
     * Create a map given just one key-value pair
     * @param key anything non-null
     * @param value value to store
     */
    public VMMap(Object key, Object value)
    {
        insert(key, value);
    }


    // Methods

    /**
     * @return all keys currently in the map, possibly empty
     */
    public Vector getKeys()
    {

        // A new Vector on each call, with keys in first-insertion order.
        return data.getKeys();
    }

    /**
     * Return all value objects stored for a given key.
     *
     * @return null if k not in map
     */
    public Vector getValues(Object k)
    {
        // Returns the stored Vector itself, so changes made by the caller change the map.
        return (Vector) data.getValue(k);
    }

    /**
     * Return the number of values store for a key.
     * @return 0 if k not in map
     */
    public int valueCount(Object key)
    {
        Vector v = getValues(key);
        if (null == v)
            return 0;
        return v.size();
    }

    /**
     * Store a vector of values for a key, replacing any values that may
     * already be stored.
     * @return true unless an existing entry was replaced
     */
    public boolean insertValues(Object k, Vector v)
    {
        // Replaces the whole list; v must be non-empty for getValue and getLastValue to return
        // rather than throw.
        return data.insert(k, v);
    }

    /**
     * Get the 1st value stored for a key.
     * @return null if none
     */
    public Object getValue(Object k)
    {
        Vector t = getValues(k);
        if (null == t)
            return null;
        // Vectors built by insert are never empty, and popValue and removeKeyAndValue drop a key
        // when its list empties.
        return t.elementAt(0);
    }

    /**
     * Get the 1st value stored for a key.
     * @return null if none
     */
    public Object getFirstValue(Object k)
    {
        return getValue(k);
    }

    /**
     * Get the last stored value for a key.
     * @return null if none
     */
    public Object getLastValue(Object k)
    {
        Vector t = getValues(k);
        if (null == t)
            return null;
        return t.elementAt(t.size()-1);
    }

    /**
     * @return true if map has k
     */
    public boolean hasKey(Object k)
    {
        return data.hasKey(k);
    }

    /**
     * Add a value to a list keyed by k
     * @param k key to store by
     * @param v value to store
     * @return the number of values now associated with key.
     */
    public int insert(Object k, Object v)
    {
        Vector t = getValues(k);
        if (null == t)
            t = new Vector();
        t.addElement(v);
        // Needed for a new key; for an existing key it re-stores the same Vector in the same
        // position. Inserting twice under "k" returns 1, then 2.
        data.insert(k, t);
        return t.size();
    }

    /**
     * Remove LIFO value associated with k.  If last value on the list,
     * then remove the entire key.
     * @return value removed, or null if k not in map
     */
    public Object popValue(Object k)
    {
        Vector t = getValues(k);
        Object ret = null;
        if (null != t)
        {
            // The most recently inserted value is removed first; removing the last one drops the
            // key, so hasKey then returns false.
            ret = t.lastElement();
            t.removeElementAt(t.size()-1);
            if (0 == t.size())
                data.removeKey(k);
        }
        return ret;
    }

    /**
     * Add a value to the k entry-point.
     * @return size of value vector
     */
    public int pushValue(Object k, Object v)
    {
        return insert(k, v);
    }

    /**
     * Remove all keys and values
     */
    public void clear()
    {
        data.clear();
    }

    /**
     * Remove any mapping of k.
     */
    public boolean removeKey(Object k)
    {
        return data.removeKey(k);
    }

    /**
     * If v is stored for k, then remove that value.
     * @return true if the value was removed
     */
    public boolean removeKeyAndValue(Object k, Object v)
    {
        Vector t = (Vector) data.getValue(k);
        if (null == t)
            return false;
        // Compared with equals; only the first matching value is removed.
        int i = t.indexOf(v);
        if (i >= 0) {
            t.removeElementAt(i);
            if (0 == t.size())
                data.removeKey(k);
            else
                data.insert(k, t);
            return true;
        }
        return false;
    }

    public int size()
    {
        // Counts keys, not stored values.
        return data.size();

    }

    // Fields
    private VMap data = new VMap();
}
