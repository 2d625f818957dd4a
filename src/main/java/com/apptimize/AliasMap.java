package com.apptimize;

import java.util.HashMap;

/** Field-name aliases (none are known). */
class AliasMap extends HashMap<String, String> {
}
