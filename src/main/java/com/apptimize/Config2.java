/*
 * Defines the shared shape of a parsed configuration and builds the matching concrete subclass
 * from JSON. The shape covers experiments, keys, a type code and a sequence number. parse reads an
 * integer type field and hands the whole object to the chosen factory.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public abstract class Config2 {
    public abstract List<Experiment> getExperiments();
    public abstract List<String> getKeys();
    public abstract int getType();

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getSequenceNumber() {
        return 0;
    }

    public static Config2 parse(JSONObject json, ClientContext context) {
        try {
            final int type = json.getInt(stringTable[0]);
            // Type 3 builds a FeatureConfig and type 4 an ExperimentConfig. Any other value ends
            // in ConfigException, and a missing or non-integer field ends in a JSONException from
            // getInt.
            switch (type) {
                case 3:
                    return FeatureConfig.fromJson(json, context);
                case 4:
                    return ExperimentConfig.fromJson(json, context);
                default:
                    throw new ConfigException(stringTable[1]);
            }
        } catch (Throwable t) {
            // Whatever was caught leaves parse as the same exception object, not wrapped.
            throw rethrow(t);
        }
    }

    protected abstract JSONObject toJson() throws org.json.JSONException;

    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause, and the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes the XOR-encoded string table.
    private static String[] decode(final String[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                final int key;
                // The key cycles by character position: positions 0, 5, 10 use 21, positions 1, 6
                // use 39, and so on.
                switch (j % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            encoded[i] = new String(chars).intern();
        }
        return encoded;
    }

    private static final String[] stringTable = decode(new String[] {
            "", ""
    });
}
