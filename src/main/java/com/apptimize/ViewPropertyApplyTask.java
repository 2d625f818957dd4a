/*
 * Applies a component's property bindings to one view. A first pass resolves each binding's
 * property name on the view and passes the set of found keys to ViewComponent.applyAllValues. A
 * second pass reads each found property, records its value in pendingValues if that key has none
 * yet, and sets the binding's value when it differs, with component.updating raised during the
 * read and write. If anything changed and pendingValues is not empty, the view is asked to lay
 * itself out again.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

class ViewPropertyApplyTask extends DebugSettings
{

    ViewPropertyApplyTask(ViewComponent component, View view)
    {
        super();
        this.component = component;
        this.view = view;
    }

    @Override
    public void run()
    {
        boolean debug = ComponentFactory.debug;
        // A HashSet, so a property named by several bindings is passed only once.
        HashSet boundKeys = new HashSet();
        for (Iterator iterator = component.state.getBindings().iterator(); iterator.hasNext();)
        {
            PropertyBinding binding = (PropertyBinding)iterator.next();
            PropertyKey foundProperty = component.propertyReader.findProperty(view, binding.getPropertyName());
            // Bindings whose property name the view does not resolve add nothing to the set.
            if (foundProperty != null)
            {
                boundKeys.add(foundProperty);
            }
            if (debug)
            {
                break;
            }
        }

        // Runs before the second pass, so values applied here are read back by the property.get
        // calls below.
        ViewComponent.applyAllValues(component, boundKeys);
        boolean changed = false;
        Iterator bindingIterator = component.state.getBindings().iterator();
        do
        {
            if (!bindingIterator.hasNext())
            {
                break;
            }
            PropertyBinding binding = (PropertyBinding)bindingIterator.next();
            PropertyKey property = component.propertyReader.findProperty(view, binding.getPropertyName());
            // A binding whose property the view lacks is logged with the view's text and the
            // property name.
            if (property == null)
            {
                Logger.debug(ViewComponent.TAG, String.format(messages[1], new Object[] {
                    view.toString(), binding.getPropertyName()
                }));
                if (!debug)
                {
                    continue;
                }
            }
            // Saves the previous flag and restores it in finally, so nested updates keep the outer
            // value and an exception cannot leave updating stuck at true.
            boolean wasUpdating = component.updating;
            component.updating = true;
            try
            {
                Object currentValue = property.get(view);
                // Keeps the first recorded value: a property already in pendingValues, for example
                // from a PropertyValueTask, is not overwritten.
                if (!component.pendingValues.containsKey(property))
                {
                    component.pendingValues.put(property, currentValue);
                }
                // Writes only when JsonMapper.isEqual reports a difference, so a view already
                // holding the bound value is left untouched and changed stays false.
                if (!JsonMapper.isEqual(currentValue, binding.getValue()))
                {
                    property.set(view, binding.getValue());
                    changed = true;
                }
            }
            catch (JSONException e)
            {
                Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[0]).append(property.getName()).toString(), e);
            }
            catch (PropertyException e)
            {
                Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[2]).append(property.getName()).toString(), e);
            }
            finally
            {
                component.updating = wasUpdating;
            }
            if (debug)
            {
                break;
            }
        } while (true);
        // requestLayout runs only when at least one set happened and pendingValues holds entries.
        if (!component.pendingValues.isEmpty() && changed)
        {
            view.requestLayout();
        }
    }

    final ViewComponent component;
    final View view;
    private static final String messages[];

    /**
     * Builds the three messages at class load by XOR-ing each character with a key picked by its
     * index modulo 5; messages[1] is used as a format taking the view text and property name.
     */
    static 
    {
        // decodes the obfuscated string constants
        String decoded[] = new String[3];
        String encoded[] = {
            "", "", ""
        };
        for (int n = 0; n < encoded.length; n++)
        {
            char chars[] = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            if (length > 0) do
            {
                int key;
                switch (index % 5)
                {
                case 0:
                    key = 13;
                    break;

                case 1:
                    key = 74;
                    break;

                case 2:
                    key = 84;
                    break;

                case 3:
                    key = 125;
                    break;

                default:
                    key = 91;
                    break;
                }
                chars[index] = (char)(chars[index] ^ key);
                index++;
            }
            while (index < length);
            decoded[n] = (new String(chars)).intern();
        }
        messages = decoded;
    }
}
