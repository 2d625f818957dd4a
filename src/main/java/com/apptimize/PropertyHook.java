package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// The app called a property's setter itself: that value becomes the one to restore when the style goes.
class PropertyHook extends MethodHook {
    final ComponentFactory crawler;
    final PropertyKey<?, ?, ?> key;
    final Method setter;

    PropertyHook(ComponentFactory crawler, PropertyKey<?, ?, ?> key, Method setter) {
        this.crawler = crawler;
        this.key = key;
        this.setter = setter;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args) {
        ViewComponent component = ViewComponent.forView(target);
        // Skipped while the component is updating, for views without a component, and for
        // properties with no pending value, so only the app's own setter calls replace the value
        // to restore.
        if (component != null && !component.updating && component.pendingValues.containsKey(key)) {
            new PropertyValueTask(component, key, (View) target).run();
        }
    }
}
