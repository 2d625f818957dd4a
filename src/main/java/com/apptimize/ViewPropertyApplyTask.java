package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

class ViewPropertyApplyTask extends DebugSettings
{

    ViewPropertyApplyTask(ViewComponent viewcomponent, View targetView)
    {
        super();
        component = viewcomponent;
        view = targetView;
    }

    @Override
    public void run()
    {
        boolean debug = ComponentFactory.debug;
        HashSet hashset = new HashSet();
        for (Iterator iterator = component.state.getBindings().iterator(); iterator.hasNext();)
        {
            PropertyBinding propertybinding = (PropertyBinding)iterator.next();
            PropertyKey foundProperty = component.propertyReader.findProperty(view, propertybinding.getPropertyName());
            if (foundProperty != null)
            {
                hashset.add(foundProperty);
            }
            if (debug)
            {
                break;
            }
        }

        ViewComponent.applyAllValues(component, hashset);
        boolean changed = false;
        Iterator bindingIterator = component.state.getBindings().iterator();
        do
        {
            if (!bindingIterator.hasNext())
            {
                break;
            }
            PropertyBinding binding = (PropertyBinding)bindingIterator.next();
            PropertyKey propertykey = component.propertyReader.findProperty(view, binding.getPropertyName());
            if (propertykey == null)
            {
                Logger.debug(ViewComponent.TAG, String.format(messages[1], new Object[] {
                    view.toString(), binding.getPropertyName()
                }));
                if (!debug)
                {
                    continue;
                }
            }
            boolean wasUpdating = component.updating;
            component.updating = true;
            try
            {
                Object currentValue = propertykey.get(view);
                if (!component.pendingValues.containsKey(propertykey))
                {
                    component.pendingValues.put(propertykey, currentValue);
                }
                if (!JsonMapper.isEqual(currentValue, binding.getValue()))
                {
                    propertykey.set(view, binding.getValue());
                    changed = true;
                }
            }
            catch (JSONException jsonexception)
            {
                Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[0]).append(propertykey.getName()).toString(), jsonexception);
            }
            catch (PropertyException propertyexception)
            {
                Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[2]).append(propertykey.getName()).toString(), propertyexception);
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
        if (!component.pendingValues.isEmpty() && changed)
        {
            view.requestLayout();
        }
    }

    final ViewComponent component;
    final View view;
    private static final String messages[];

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
