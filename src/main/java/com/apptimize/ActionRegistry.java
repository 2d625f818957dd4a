/*
 * Keeps a table of PropertyKey actions, keyed first by the class name of each action's target
 * value type and then by action name. Lookups walk an object's class up through its superclasses.
 * registerAndHook also installs a PropertyHook on the target's method through Hooks, which needs
 * setCrawler to have been called first; otherwise only a warning is logged. collectViewActions
 * walks a view's class chain and gathers each matching action's describe output into a JSONArray,
 * logging actions that fail instead of stopping. Log text comes from a string table built once in
 * the static initializer.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRegistry {
    /**
     * Tag passed to every Logger call in this class; it is the class's simple name.
     */
    public static final String logTag;

    /**
     * Log message fragments; entries 3, 4 and 5 are String.format patterns that take the action
     * name and then the view.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
        logTag = ActionRegistry.class.getSimpleName();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // The mask cycles through five values by position, so the character at position 7 uses the
        // same mask as the one at position 2. Because XOR is its own inverse, applying this twice
        // gives back the input. The length check skips the do-while entirely for empty input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Outer key is Class.getName() of the target value type; inner key is the action name. A
     * second registration with the same class and name replaces the first.
     */
    private final Map<String, Map<String, PropertyKey<?, ?, ?>>> actionsByClass = new HashMap<String, Map<String, PropertyKey<?, ?, ?>>>();

    /**
     * Only warns and never rejects: a Drawable or DrawableWrapper property whose name ImageCache
     * does not accept as a key is still registered by register.
     */
    private static void warnIfUnsupported(PropertyKey<?, ?, ?> action) {
        Class<?> type = action.getProperty().getType();
        if ((Drawable.class.isAssignableFrom(type) || DrawableWrapper.class.isAssignableFrom(type)) && !ImageCache.isValidKey(action.getName())) {
            Logger.warn(logTag, strings[2] + action.getName() + strings[1]);
        }
    }

    public PropertyKey register(PropertyKey<?, ?, ?> action) {
        int guard = RegistryGuard.state;
        // The key comes from the target's value type, not from the action object's own class,
        // because lookups match on the class of the object being inspected.
        String className = action.getTarget().getValueType().getName();

        warnIfUnsupported(action);

        // Creates the per-class map the first time a class is seen.
        if (!actionsByClass.containsKey(className)) {
            actionsByClass.put(className, new HashMap<String, PropertyKey<?, ?, ?>>());
        }

        actionsByClass.get(className).put(action.getName(), action);

        if (guard != 0) {
            ToggleState.flipped = !ToggleState.flipped;
        }
        return action;
    }

    private ComponentFactory crawler;

    /**
     * Binds the crawler, action and method into a PropertyHook, registers it with Hooks, and
     * records the method on the action. With no crawler set, nothing is hooked or recorded.
     */
    private void hookMethod(PropertyKey<?, ?, ?> action, Method method) {
        if (crawler != null) {
            Hooks.registerHook(method, new PropertyHook(crawler, action, method));
            action.setHookedMethod(method);
            if (RegistryGuard.state == 0) {
                return;
            }
        }

        // Reached when no crawler has been set, so the method stays unhooked.
        Logger.warn(logTag, strings[6]);
    }

    /**
     * Registration comes before the method lookup, so the action stays findable even when
     * getMethod throws. That NoSuchMethodException is logged at debug level and swallowed.
     */
    public <S, T, V> PropertyKey<S, T, V> registerAndHook(PropertyKey<S, T, V> action) {
        register(action);

        try {
            hookMethod(action, action.getTarget().getMethod());
        } catch (NoSuchMethodException e) {
            Logger.debug(logTag, strings[0] + action.getName(), e);
        }
        return action;
    }

    /**
     * Hooks an explicitly supplied method for an action without registering the action.
     */
    public void attachHook(PropertyKey<?, ?, ?> action, Method method) {
        hookMethod(action, method);
    }

    /**
     * Uses the runtime class, so a null object fails at getClass.
     */
    public PropertyKey<?, ?, ?> findProperty(Object object, String key) {
        Class<?> cls = object.getClass();
        return findActionInHierarchy(cls, key);
    }

    /**
     * The most specific class wins. For example, if both a Button class and its TextView
     * superclass have an entry named "text", a Button instance resolves to the Button entry.
     * Returns null once the walk passes Object.
     */
    private PropertyKey<?, ?, ?> findActionInHierarchy(Class<?> cls, String key) {
        if (cls == null) {
            return null;
        } else {
            Map<String, PropertyKey<?, ?, ?>> named = actionsByClass.get(cls.getName());
            if (named != null && named.containsKey(key)) {
                return named.get(key);
            } else {
                return findActionInHierarchy(cls.getSuperclass(), key);
            }
        }
    }

    /**
     * Walks from the view's runtime class up to Object and asks each registered action at each
     * level to describe the view. Entries from subclasses come first, and a name registered at
     * several levels yields one entry per level. A null description is logged at verbose level and
     * not added.
     */
    public JSONArray collectViewActions(View view) {
        int guard = RegistryGuard.state;
        Class<?> cls = view.getClass();
        JSONArray keys = new JSONArray();

        Map<String, PropertyKey<?, ?, ?>> named;
        do {
            named = actionsByClass.get(cls.getName());
            if (named != null || guard != 0) {
                Collection<PropertyKey<?, ?, ?>> actions = named.values();
                for (PropertyKey<?, ?, ?> action : actions) {
                    try {
                        JSONObject info = action.describe(view);
                        if (info == null) {
                            Logger.verbose(logTag, String.format(strings[5], action.getName(), view));
                        }
                        if (info != null || guard != 0) {
                            keys.put(info);
                        }
                    } catch (JSONException e) {
                        Logger.severe(logTag, String.format(strings[3], action.getName(), view), e);
                    } catch (UnsupportedPropertyException e) {
                        // Unwrappable drawables are expected, so they are skipped silently unless
                        // Environment.debug is set.
                        if (e instanceof UnsupportedDrawableException && (!Environment.debug && guard == 0)) {
                            continue;
                        }
                        Logger.info(logTag, String.format(strings[4], action.getName(), view), e);
                    }
                    if (guard != 0) {
                        break;
                    }
                }
            }
            cls = cls.getSuperclass();
        } while (cls != null && guard == 0);
        return keys;
    }

    /**
     * Must be set before registerAndHook or attachHook, or those calls only warn.
     */
    public void setCrawler(ComponentFactory crawler) {
        this.crawler = crawler;
    }

}
