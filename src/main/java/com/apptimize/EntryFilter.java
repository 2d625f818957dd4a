/*
 * A predicate over one string-keyed map entry, returning true when it passes.
 */
package com.apptimize;

import java.util.Map;

interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
