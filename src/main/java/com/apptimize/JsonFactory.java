/*
 * Returns a new EmptyJson on every call, typed as a plain JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonFactory
{
    public static JSONObject create()
    { 
        return new EmptyJson(); 
    }
}
