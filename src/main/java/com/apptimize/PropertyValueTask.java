/*
 * Reads one property from a view and records the value in the component's pendingValues map under
 * that property key. Read failures are logged with the property name and leave the map unchanged,
 * so neither a JSONException nor a PropertyException reaches the executor.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyValueTask extends DebugSettings
{

    PropertyValueTask(ViewComponent component, PropertyKey property, View targetView)
    {
        super();
        this.component = component;
        this.property = property;
        view = targetView;
    }

    @Override
    public void run()
    {
        try
        {
            // property.get runs before put, so a failing read stores nothing; a later put for the
            // same key replaces the earlier value.
            component.pendingValues.put(property, property.get(view));
            return;
        }
        catch (JSONException jsonexception)
        {
            // Each log message joins a prefix from messages with the property name.
            Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[0]).append(property.getName()).toString(), jsonexception);
            return;
        }
        catch (PropertyException propertyexception)
        {
            Logger.error(ViewComponent.TAG, (new StringBuilder()).append(messages[1]).append(property.getName()).toString(), propertyexception);
        }
    }

    final ViewComponent component;
    final PropertyKey property;
    final View view;
    private static final String messages[];

    /**
     * Builds both message prefixes at class load: each encoded entry is XOR-ed per character with
     * a key chosen by index modulo 5 and interned into messages at the same position.
     */
    static 
    {
        // decodes the obfuscated string constants
        String decoded[] = new String[2];
        String encoded[] = {
            "", ""
        };
        for (int n = 0; n < encoded.length; n++)
        {
            char chars[] = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            // The guard keeps the do-while, which runs its body before testing, from indexing past
            // a zero-length array.
            if (length > 0) do
            {
                int key;
                switch (index % 5)
                {
                case 0:
                    key = 57;
                    break;

                case 1:
                    key = 52;
                    break;

                case 2:
                    key = 73;
                    break;

                case 3:
                    key = 104;
                    break;

                default:
                    key = 73;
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
