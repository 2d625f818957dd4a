/*
 * Static helpers for comparing values, maps and lists, where numbers of any type count as equal
 * when they lie within a small absolute tolerance. deepEquals recurses through nested maps and
 * lists, mapsEqual compares one flat level, and both use numbersEqual for numeric values.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtils {
    
    public static boolean deepEquals(Object obj1, Object obj2) {
    	
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return numbersEqual((Number)obj1, (Number)obj2);
        } else if (obj1 instanceof Map && obj2 instanceof Map) {
            Map map1 = (Map)obj1;
            Map map2 = (Map)obj2;
            // The union of both key sets is walked, so a key held by only one map fails unless its
            // value is null, because get also returns null for an absent key.
            Set keys = new HashSet();
            keys.addAll(map1.keySet());
            keys.addAll(map2.keySet());
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                Object value1 = map1.get(key);
                Object value2 = map2.get(key);
                if (!deepEquals(value1, value2)) {
                    return false;
                }
            }
            return true;
        } else if (obj1 instanceof List && obj2 instanceof List) {
            List list1 = (List)obj1;
            List list2 = (List)obj2;
            if (list1.size() != list2.size()) {
                return false;
            }
            for (int i =0; i < list1.size(); i++) {
                if (!deepEquals(list1.get(i), list2.get(i))) {
                    return false;
                }
            }
            return true;
        }
        
        // Also reached for mixed kinds, e.g. a Map against a List, which then falls to the first
        // object's equals.
        return obj1.equals(obj2);
    }

    public static boolean matches(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null) {
            return false;
        }
        
        return obj1.equals(obj2);
    }
    
    public static boolean mapsEqual(Map<String, Object> map1, Map<String, Object> map2) {
        // Unlike deepEquals, the key sets must match exactly, so a key mapped to null counts as
        // different from a missing key.
        if (!map1.keySet().equals(map2.keySet())) {
            return false;
        }
        Iterator<String> iterator = map1.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value1 = map1.get(key);
            Object value2 = map2.get(key);
            if (value1 == null || value2 == null) {
                if (value1==value2) {
                    continue;
                } else {
                    return false;
                }
            }
            if (value1 instanceof Number && value2 instanceof Number) {
                if (!numbersEqual((Number)value1, (Number)value2)) {
                    return false;
                }
            } else if (!value1.equals(value2)) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean numbersEqual(Number n1, Number n2) {
        // Compared as doubles, so Integer 1 and Double 1.00005 are equal (distance 0.00005 <
        // 0.0001), while 1 and 1.001 are not.
        double distance = Math.abs(n1.doubleValue() - n2.doubleValue());
        return distance < tolerance; 
    }
    
    private static double tolerance = 0.0001;
}
