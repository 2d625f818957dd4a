/*
 * Declares a single operation taking a reflected Method, a target object and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface ReflectiveInvoker {

    Object invoke(Method method, Object object, Object arguments);
}
