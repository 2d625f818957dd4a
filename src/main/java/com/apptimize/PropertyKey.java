/*
 * Binds a property name and scope to a ValueCodec and an Accessor. The codec converts between JSON
 * and the value type T, and the accessor reads and writes that value on a view of type V. get and
 * set check the view's class first, then go through codec and accessor. describe wraps get into a
 * JSON record for display.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

// An editable view property: its name, its value codec and its accessor on the view.
class PropertyKey<S, T, V> {
    private final String name;
    private final PropertyScope scope;
    private final ValueCodec<T> codec;
    private final Accessor<T, V> target;
    private Method hookedMethod;

    private PropertyKey(String name, PropertyScope scope, ValueCodec<T> codec, Accessor<T, V> target) {
        this.name = name;
        this.scope = scope;
        this.codec = codec;
        this.target = target;
    }

    static <S, T, V> PropertyKey<S, T, V> of(String name, PropertyScope scope, ValueCodec<T> codec, Accessor<T, V> target) {
        return new PropertyKey<>(name, scope, codec, target);
    }

    String getName() {
        return name;
    }

    ValueCodec<T> getProperty() {
        return codec;
    }

    Accessor<T, V> getTarget() {
        return target;
    }

    void setHookedMethod(Method method) {
        hookedMethod = method;
    }

    /**
     * Every read and write passes through this check, so a view of the wrong class fails as
     * PropertyException, not ClassCastException.
     */
    private V cast(View view) throws PropertyException {
        if (!target.getValueType().isInstance(view)) {
            throw new PropertyException(name + " is not a property of " + view);
        }
        return target.getValueType().cast(view);
    }

    // The view's value in JSON form.
    Object get(View view) throws JSONException, PropertyException {
        return codec.toJson(target.getValue(cast(view)));
    }

    // Sets the view's value from its JSON form.
    @SuppressWarnings("unchecked")
    void set(View view, Object value) throws JSONException, PropertyException {
        V v = cast(view);
        try {
            // A ClassCastException or NullPointerException from decoding or setting becomes a
            // PropertyException that names the property and value.
            target.setValue(v, (T) codec.fromJson(value));
        } catch (ClassCastException | NullPointerException e) {
            throw new PropertyException("Wrong value for " + name + ": " + value, e);
        }
    }

    // Name, scope, type and value of the property on view; null when it has no value to show.
    JSONObject describe(View view) throws JSONException, UnsupportedPropertyException {
        Object value;
        try {
            value = get(view);
        } catch (UnsupportedPropertyException e) {
            throw e;
        } catch (PropertyException e) {
            return null;
        }
        JSONObject info = new JSONObject();
        info.put("name", name);
        info.put("scope", scope.name());
        info.put("type", codec.getType().getName());
        // Reports only whether a hooked setter was recorded through setHookedMethod.
        info.put("hooked", hookedMethod != null);
        info.put("value", value);
        return info;
    }
}
