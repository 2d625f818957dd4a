/*
 * Passes self and all eight arguments unchanged to Hooks.dispatch, after HookIds.resolve maps the
 * numeric id.
 */
package com.apptimize;

public class Dispatcher {

    public static Object invoke(Object self, long _id, Object args1, Object args2, Object args3,
                                Object args4, Object args5, Object args6, Object args7,
                                Object args8) {
        return Hooks.dispatch(self, HookIds.resolve(_id), args1, args2, args3, args4, args5, args6, args7, args8);
    }
}
