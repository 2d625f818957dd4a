/*
 * Forwards the first argument of each hooked call to the owner's sink as the value of one fixed
 * attribute, whose type and name are set at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeInvocationHandler extends MethodHook
{

    AttributeInvocationHandler(AttributeOwner attributeOwner, AttributeType attributeType, String name)
    {
        super();
        owner = attributeOwner;
        namespace = attributeType;
        attribute = name;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        owner.sink.setAttribute(namespace, attribute, args[0]);
    }

    final AttributeOwner owner;
    final AttributeType namespace;
    final String attribute;
}
