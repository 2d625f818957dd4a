/*
 * Decorates another JSON converter so that each entity it handles gets a JSON object attached.
 * encode attaches the delegate's output, while decode attaches the result of JsonUtil.copyOf on
 * the input. The source type is fixed to JSONObject and the target type comes from the delegate.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A hybrid adapter that decorates entities with a free-form JSON objects.
 */
public class JsonEntityAdapter<E extends ExtensibleEntity> implements Converter<JSONObject, E> {
    private Converter<JSONObject, E> delegate;

    public static <E extends ExtensibleEntity> JsonEntityAdapter wrap(Converter<JSONObject, E> converter) {
        return new JsonEntityAdapter<E>(converter);
    }

    private JsonEntityAdapter(Converter<JSONObject, E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject encode(E object) {
        JSONObject json = delegate.encode(object);
        object.attachJson(json);
        return json;
    }

    @Override
    public E decode(JSONObject json) throws org.json.JSONException {
        // attachJson runs only if the delegate decoded without throwing.
        E object = delegate.decode(json);
        object.attachJson(JsonUtil.copyOf(json));
        return object;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getTargetType() {
        return delegate.getTargetType();
    }
}
