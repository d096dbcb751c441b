package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The Lua table. Keys 1..n whose values are not nil sit in the list part, so size() is Lua's #t;
 * every other key sits in the hash part. Tables compare by identity.
 */
public final class DataNode {
    private final Vector list = new Vector();
    private final Hashtable hash = new Hashtable();

    public Object get(Object key) {
        if (key instanceof Long && ((Long) key).intValue() == ((Long) key).longValue()) {
            return get(((Long) key).intValue());
        }
        return key == null ? null : hash.get(key);
    }

    /**
     * 1-based, the same slot as get(new Long(index)).
     */
    public Object get(int index) {
        return index >= 1 && index <= list.size() ? list.elementAt(index - 1) : hash.get(new Long(index));
    }

    /**
     * A nil value removes the key.
     */
    public void put(Object key, Object value) {
        if (key instanceof Long && ((Long) key).intValue() == ((Long) key).longValue()) {
            putIndex(((Long) key).intValue(), value);
        } else if (value == null) {
            hash.remove(key);
        } else {
            hash.put(key, value);
        }
    }

    public void putIndex(int index, Object value) {
        int n = list.size();
        if (index < 1 || index > n + 1 || index == n + 1 && value == null) {
            if (value == null) {
                hash.remove(new Long(index));
            } else {
                hash.put(new Long(index), value);
            }
        } else if (value == null) {
            // A hole ends the list: the entries after it move to the hash part.
            for (int i = n; i > index; i--) {
                hash.put(new Long(i), list.elementAt(i - 1));
            }
            list.setSize(index - 1);
        } else if (index <= n) {
            list.setElementAt(value, index - 1);
        } else {
            list.addElement(value);
            // Keys that now follow the list join it.
            Object next;
            while ((next = hash.remove(new Long(list.size() + 1))) != null) {
                list.addElement(next);
            }
        }
    }

    public int size() {
        return list.size();
    }
}
