/*
 * Turns a hooked call with a name and a value argument into a LABEL attribute on the owner's sink.
 * Null or empty names, and the one name held in ignoredName, are dropped; every other pair is
 * forwarded unchanged.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class AttributeChangeHandler extends MethodHook
{

    AttributeChangeHandler(AttributeOwner attributeOwner)
    {
        super();
        owner = attributeOwner;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        // Expects the hooked method to pass at least two String arguments; other types would throw
        // ClassCastException here.
        String name = (String)args[0];
        String value = (String)args[1];
        // TextUtils.isEmpty treats null and zero-length names alike, so neither reaches the equals
        // call.
        if (!TextUtils.isEmpty(name) && !name.equals(ignoredName))
        {
            owner.sink.setAttribute(AttributeType.LABEL, name, value);
        }
    }

    final AttributeOwner owner;
    private static final String ignoredName;

    /**
     * Builds ignoredName at class load by XOR-ing each character with a key picked by its index
     * modulo 5, then interning it.
     */
    static 
    {
        // decodes the obfuscated string constant
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > 0) do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 33;
                break;

            case 1:
                key = 60;
                break;

            case 2:
                key = 115;
                break;

            case 3:
                key = 110;
                break;

            default:
                key = 35;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        while (index < length);
        ignoredName = (new String(chars)).intern();
    }
}
