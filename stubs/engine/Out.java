/*
 * Part of the stand-in for the absent native engine (see README): fills the boxed out-parameters
 * (new Integer(0), new Long(0), new Boolean(false) ...) that the wrappers pass, in place.
 */
package engine;

import java.lang.reflect.Field;

public final class Out {
    private Out() {
    }

    public static void set(Object box, Object value) {
        if (box == null) {
            return;
        }
        try {
            Field f = box.getClass().getDeclaredField("value");
            f.setAccessible(true);
            if (box instanceof Integer) {
                f.setInt(box, ((Number) value).intValue());
            } else if (box instanceof Long) {
                f.setLong(box, ((Number) value).longValue());
            } else if (box instanceof Float) {
                f.setFloat(box, ((Number) value).floatValue());
            } else if (box instanceof Double) {
                f.setDouble(box, ((Number) value).doubleValue());
            } else if (box instanceof Short) {
                f.setShort(box, ((Number) value).shortValue());
            } else if (box instanceof Boolean) {
                f.setBoolean(box, (Boolean) value);
            } else {
                f.set(box, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field of any object by name, private ones included. */
    public static void field(Object target, String name, Object value) {
        try {
            Field f = findField(target.getClass(), name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field of any object by name, private ones included. */
    public static Object field(Object target, String name) {
        try {
            Field f = findField(target.getClass(), name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
