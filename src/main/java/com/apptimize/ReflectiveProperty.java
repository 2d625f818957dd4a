/*
 * Reads and writes a named property on objects of type V by reflection, using getter and setter
 * names fixed at construction. The three-argument constructor builds both names by putting a
 * prefix from the messages table before the capitalized property name. Boolean and boolean value
 * types get a separate getter prefix. setValue and getValue look up the method on the target's
 * runtime class on every call, log any reflection failure with a formatted message and return
 * normally; getValue then yields null. The subclasses shown override getMethod and setValue for
 * properties whose setter takes other arguments.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveProperty<T,V> implements Accessor<T,V> {
    /**
     * Filled once by the static block. Indices 0 to 2 are setValue failure formats, 4 to 6 are
     * getValue failure formats, 3 is the setter prefix, and 7 and 8 are the getter prefixes.
     */
    private static final String[] messages = new String[9];
    public static int hits = 0;
    /**
     * Set only in the constructor. The setter is looked up with valueClass as its sole parameter
     * type, and the getter with no parameters.
     */
    private String name, getterName, setterName;
    private Class<T> valueClass;
    private Class<V> viewClass;

    static {
        // Runs once at class load, before any constructor can call getterNameFor or setterNameFor,
        // which read this table.
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
        messages[5] = decode("");
        messages[6] = decode("");
        messages[7] = decode("");
        messages[8] = decode("");
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with period five over the character index, so for example index 8 uses
        // the same key as index 3.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Upper-cases only the first character, so "text" becomes "Text". The empty check keeps
     * substring(0, 1) from throwing on an empty name, and a null name throws NullPointerException.
     */
    private static String capitalize(String s) {
        if (s.equals("")) { return s; }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Boolean and primitive boolean value types take the prefix at index 7 and every other type
     * takes index 8. The result is that prefix followed by the capitalized name.
     */
    private static <T> String getterNameFor(Class<T> typeClass, String s) {
        if (typeClass == Boolean.class || typeClass == boolean.class) {
            return messages[7] + capitalize(s);
        } else {
            return messages[8] + capitalize(s);
        }
    }

    /**
     * The same prefix at index 3 is used for every value type, since only the name varies.
     */
    private static <T> String setterNameFor(String s) {
        return messages[3] + capitalize(s);
    }

    /**
     * Derives the getter and setter names from the property name before delegating to the
     * five-argument constructor.
     */
    public ReflectiveProperty(Class<V> viewClass, Class<T> valueClass, String name) {
        this(viewClass, valueClass, name, getterNameFor(valueClass, name), setterNameFor(name));
    }

    /**
     * Stores the accessor names as given. Nothing here checks that such methods exist, so a wrong
     * name shows up only when a lookup runs.
     */
    public ReflectiveProperty(Class<V> viewClass,
                              Class<T> valueClass,
                              String name,
                              String getterName,
                              String setterName) {
        int hitCount = hits;
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.name = name;
        this.getterName = getterName;
        this.setterName = setterName;
        if (hitCount != 0) {
            DebugFlags.enabled = !DebugFlags.enabled;
        }
    }

    /**
     * Static factories mirroring the two constructors, letting the compiler infer T and V from the
     * class arguments.
     */
    public static <T, V> ReflectiveProperty<T, V> create(Class<V> viewClass,
                                                         Class<T> valueClass,
                                                         String name,
                                                         String getterName,
                                                         String setterName) {
        return new ReflectiveProperty<>(viewClass, valueClass, name, getterName, setterName);
    }

    public static <T, V> ReflectiveProperty<T, V> create(Class<V> viewClass, Class<T> valueClass, String name) {
        return new ReflectiveProperty<>(viewClass, valueClass, name);
    }

    /**
     * Returns the target class viewClass, not valueClass, and getMethod searches that class.
     */
    @Override
    public Class<V> getValueType() {
        return viewClass;
    }
    /**
     * Resolves the setter against the declared target class, whereas setValue resolves it against
     * the runtime class of the object.
     */
    @Override
    public Method getMethod() throws NoSuchMethodException {
        return findSetter(getValueType());
    }

    /**
     * A failed lookup or call is logged with the property name and the target's toString, then
     * swallowed, so callers get no exception. v must be non-null because getClass and toString are
     * called on it.
     */
    @Override
    public void setValue(V v, T value) {
        Method m = null;
        try {
            // Using the runtime class finds public setters that are declared only on a subclass of
            // V.
            m = findSetter(v.getClass());
            m.invoke(v, value);
        } catch (NoSuchMethodException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[0], name, v.toString()), e);
        } catch (IllegalAccessException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[1], name, v.toString()), e);
        } catch (InvocationTargetException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[2], name, v.toString()), e);
        }
        if (DebugFlags.enabled) {
            ReflectiveProperty.hits += 1;
        }
    }

    /**
     * The cast to T is unchecked, so a getter that returns another type fails only where the
     * caller uses the result.
     */
    @Override
    public T getValue(V v) {
        Method g;
        try {
            g = getGetter(v.getClass());
            return (T) g.invoke(v);
        } catch (NoSuchMethodException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[6], name, v.toString()), e);
        } catch (IllegalAccessException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[5], name, v.toString()), e);
        } catch (InvocationTargetException e) {
            Logger.error(ActionRegistry.logTag, String.format(messages[4], name, v.toString()), e);
        }
        // Reached only after one of the three reflection failures has been logged.
        return null;
    }

    /**
     * Finds a public no-argument method by the stored getter name, including inherited ones.
     */
    private Method getGetter(Class <?> viewClass) throws NoSuchMethodException {
        return viewClass.getMethod(getterName);
    }

    /**
     * The parameter type must match valueClass exactly, so a property built with Float.class will
     * not match a method that takes a primitive float.
     */
    private Method findSetter(Class<?> viewClass) throws NoSuchMethodException {
        return viewClass.getMethod(setterName, valueClass);
    }

}
