/*
 * A JSONObject subclass with no members of its own, so each instance starts empty.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyJson extends JSONObject {
}
