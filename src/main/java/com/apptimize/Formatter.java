package com.apptimize;

/** Name helpers for keys and log text. */
class Formatter {
    /**
     * A null prefix or qualifier is left out, and a qualifier gets a trailing dot: ("p", 3, "x")
     * gives "p3.x".
     */
    static String join(String prefix, Object qualifier, String name) {
        return (prefix == null ? "" : prefix) + (qualifier == null ? "" : qualifier + ".") + name;
    }

    static String describe(String name) {
        return "'" + name + "'";
    }

    static String quote(String text) {
        return "\"" + text + "\"";
    }

    /**
     * Same form as describe: the key in single quotes.
     */
    static String format(String key) {
        return describe(key);
    }

    /** Reads a stored variable back (Variable.toJson's form). */
    static Variable parse(org.json.JSONObject json, ClientContext context) throws org.json.JSONException {
        return Variable.fromJson(json);
    }
}
