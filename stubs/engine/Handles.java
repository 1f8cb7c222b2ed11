/*
 * Part of the stand-in for the absent native engine (see README): the one registry of handles.
 * Handles start at 1, are never 0 and never reused. The same key (a PDFBox object or its COS
 * dictionary) gets the same handle while it is registered.
 */
package engine;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Handles {
    private static final Map<Long, Object> objects = new HashMap<>();
    private static final Map<Object, Long> byKey = new IdentityHashMap<>();
    private static final Map<Long, Object> keyOf = new HashMap<>();
    private static long next = 1;

    private Handles() {
    }

    /** The handle of o, registered under itself. */
    public static long put(Object o) {
        return put(o, () -> o);
    }

    /** The handle of key: the record that make gives is built the first time only. */
    public static synchronized long put(Object key, Supplier<?> make) {
        Long h = byKey.get(key);
        if (h != null && objects.containsKey(h)) {
            return h;
        }
        h = next++;
        objects.put(h, make.get());
        byKey.put(key, h);
        keyOf.put(h, key);
        return h;
    }

    public static synchronized Object get(long handle) {
        return objects.get(handle);
    }

    /** The record of handle if it is a T, else null (freed, unknown, 0 or of another kind). */
    public static <T> T get(long handle, Class<T> type) {
        Object o = get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /** The handle that key has now, or 0. */
    public static synchronized long find(Object key) {
        Long h = byKey.get(key);
        return h != null && objects.containsKey(h) ? h : 0;
    }

    public static synchronized void remove(long handle) {
        objects.remove(handle);
        Object key = keyOf.remove(handle);
        if (key != null) {
            byKey.remove(key);
        }
    }
}
