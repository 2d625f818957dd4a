package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {

    private static final String logTag = VariableRegistry.class.getSimpleName();
    private final static Map<String,List<ApptimizeVar<?>>> variablesByKey = new HashMap<>();

    private static final String logPrefix;


    /**
     * Check to see if there is a registered Variable with this key.
     *
     * If not register it and return it (registrars must always use
     * the return value of this function).
     *
     * If there is a variable with the given key, and it has an equal default value,
     * return *it* instead.
     */
    public static synchronized <T> ApptimizeVar<T> register(ApptimizeVar<T> variable) {
        final String key = VariableAccessor.getKey(variable);

        if (!variablesByKey.containsKey(key)) {
            variablesByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        } else {
            Logger.info(logTag, logPrefix + Formatter.format(key));
        }

        for (ApptimizeVar<?> other : variablesByKey.get(key)) {
            if (VariableAccessor.getDefaultValue(variable) == null) {
                if (VariableAccessor.getDefaultValue(other) == null) {
                    return (ApptimizeVar<T>) other;
                }
            } else {
                if (VariableAccessor.getDefaultValue(variable).equals(VariableAccessor.getDefaultValue(other))) {
                    return (ApptimizeVar<T>) other;
                }
            }
        }

        variablesByKey.get(key).add(variable);
        return variable;
    }

    public static synchronized Map<String,List<ApptimizeVar<?>>> getRegistry() {
        return variablesByKey;
    }

    // Decodes the XOR-encoded log prefix.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        logPrefix = new String(chars).intern();
    }
}
