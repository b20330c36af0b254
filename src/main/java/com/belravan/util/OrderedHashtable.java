package com.belravan.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Extended hashtable which keeps track of order in which elements are inserted.
 *
 * Keys are returned via keys() in the same order the keys were added.
 * The order for the elements returned via elements() will be that of the
 * ordered key set.
 */
public class OrderedHashtable extends Hashtable
{
    private Vector orderedKeys;

    public OrderedHashtable()
    {
        orderedKeys = new Vector();
    }

    public synchronized Object put(Object key, Object value)
    {
        int index;

        // Linear scan, so a key already present keeps its original position and re-putting it
        // changes only the value, not the order.
        index = orderedKeys.indexOf(key);

        if (index >= 0)
        {
            orderedKeys.setElementAt(key, index);
        }
        else
        {
            orderedKeys.addElement(key);
        }

        return super.put(key, value);
    }

    /**
     * Returns keys in the order in which they were added
     */
    public synchronized Enumeration keys()
    {
        return orderedKeys.elements();
    }

    /**
     * Returns elements in the order associated with the ordered set of keys
     */
    public synchronized Enumeration elements()
    {
        return new Enumeration() {
            private int index;

            public boolean hasMoreElements() {
                // Bounded by the table's size, which matches the key vector only while every
                // change goes through these overrides.
                return index < size();
            }

            public Object nextElement() {
                if(!hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                // Values are fetched through the ordered keys, so they come out in insertion
                // order.
                return elementAt(index++);
            }
        };
    }

    public synchronized Object remove(Object key)
    {
        orderedKeys.removeElement(key);
        return super.remove(key);
    }

    public synchronized void clear()
    {
        orderedKeys.removeAllElements();
        super.clear();
    }

    public synchronized Object elementAt(int index)
    {
        // get element associated with the key at the specified index
        Object key = orderedKeys.elementAt(index);
        return super.get(key);
    }

}
