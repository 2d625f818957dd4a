/*
 * Holds two class constants typed as adapter views: AbsListView over ListAdapter and
 * AdapterViewAnimator over Adapter; the private constructor blocks instances.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.ListAdapter;

final class WidgetClasses {
    static final Class<? extends AdapterView<ListAdapter>> listAdapterView = AbsListView.class;
    static final Class<? extends AdapterView<Adapter>> adapterView = AdapterViewAnimator.class;

    private WidgetClasses() {
    }
}
