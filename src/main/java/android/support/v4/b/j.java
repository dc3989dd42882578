package android.support.v4.b;

public class j<E> implements Cloneable {
    /**
     * Instantiates a new sparse array with the default initial capacity.
     */
    public j() {
        this(10);
    }
    
    /**
     * Instantiates a new sparse array with the specified initial capacity.
     * @param initialCapacity the initial capacity of this sparse array.
     */
    public j(int initialCapacity) {
        if (initialCapacity == 0) {
            c_3 = c.a;
            d = c.c;
        } else {
            initialCapacity = c.a(initialCapacity);
            c_3 = new int[initialCapacity];
            d = new Object[initialCapacity];
        }
        e = 0;
    }

    @Override
    public Object clone() {
        return a();
    }

    @SuppressWarnings("unchecked")
    public j<E> a() {
        j<E> clone = null;
        try {
            clone = (j<E>) super.clone();
            clone.c_3 = c_3.clone();
            clone.d = d.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E a(int key) {
        return a(key, null);
    }
    
    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    @SuppressWarnings("unchecked")
    public E a(int key, E valueIfKeyNotFound) {
        int i = c.a(c_3, e, key);
        if (i < 0 || d[i] == a) {
            return valueIfKeyNotFound;
        } else {
            return (E) d[i];
        }
    }
    
    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void b(int key) {
        int i = c.a(c_3, e, key);
        if (i >= 0) {
            if (d[i] != a) {
                d[i] = a;
                b = true;
            }
        }
    }

    /**
     * Alias for {@link #b(int)}.
     */
    public void c(int key) {
        b(key);
    }
    
    private void d() {
        int n = e;
        int o = 0;
        int[] keys = c_3;
        Object[] values = d;
        
        for (int i = 0; i < n; i++) {
            Object val = values[i];
            
            if (val != a) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        
        b = false;
        e = o;
    }
    
    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void b(int key, E value) {
        int i = c.a(c_3, e, key);

        if (i >= 0) {
            d[i] = value;
        } else {
            i = ~i;

            if (i < e && d[i] == a) {
                c_3[i] = key;
                d[i] = value;
                return;
            }

            if (b && e >= c_3.length) {
                d();

                // Search again because indices may have changed.
                i = ~c.a(c_3, e, key);
            }

            int n = e;
            if (n >= c_3.length) {
                n = c.a(n + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(c_3, 0, nkeys, 0, c_3.length);
                System.arraycopy(d, 0, nvalues, 0, d.length);

                c_3 = nkeys;
                d = nvalues;
            }

            if (e - i != 0) {
                System.arraycopy(c_3, i, c_3, i + 1, e - i);
                System.arraycopy(d, i, d, i + 1, e - i);
            }

            c_3[i] = key;
            d[i] = value;
            e++;
        }
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int b() {
        if (b) {
            d();
        }
        
        return e;
    }

    /**
     * Given an index in the range <code>0...b()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>d(0)</code> will return the
     * smallest key and <code>d(b()-1)</code> will return the largest
     * key.</p>
     */
    public int d(int index) {
        if (b) {
            d();
        }

        return c_3[index];
    }

    /**
     * Given an index in the range <code>0...b()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * map stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>e(0)</code> will return the value associated with the
     * smallest key and <code>e(b()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E e(int index) {
        if (b) {
            d();
        }
        
        return (E) d[index];
    }

    /**
     * Returns the index for which {@link #d(int)} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int f(int key) {
        if (b) {
            d();
        }

        return c.a(c_3, e, key);
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void c() {
        int n = e;
        Object[] values = d;
        
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        
        e = 0;
        b = false;
    }

    /**
     * Returns a string representation of this map. The format is
     * a concatenation of the key.toString() + "=" + value.toString() pairs, with ", " between each
     * pair and the entire string placed inside brackets. Individual keys are
     * separated by commas and spaces. Examples of <code>toString</code>
     * output include "{}", "{2=two, 3=three}", and "{11=eleven}".
     *
     * @return a String representation of this map.
     */
    @Override
    public String toString() {
        if (this.b() <= 0) {
            return "{}";
        }

        final int size = e, entryBuilderInitialCapacity = size * 28;
        final StringBuilder entriesBuilder = new StringBuilder(entryBuilderInitialCapacity).append('{');

        for (int i = 0; i < size; i++) {
            final boolean isNotFirstElement = i > 0;

            if (isNotFirstElement) {
                entriesBuilder.append(", ");
            }

            entriesBuilder.append(d(i)).append('=');

            final E value = e(i);
            if (value != this) {
                entriesBuilder.append(value);
            } else {
                entriesBuilder.append("(this Map)");
            }
        }

        return entriesBuilder.append('}').toString();
    }

    private static final Object a = new Object();
    private boolean b = false;
    private int[] c_3;
    private Object[] d;
    private int e;
}
