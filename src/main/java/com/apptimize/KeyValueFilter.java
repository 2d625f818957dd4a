/*
 * A filter rule that looks up its key and value pair in each container and runs the base rule only
 * when the lookup returns a non-null result.
 */
package com.apptimize;

class KeyValueFilter extends RuleBase {
    private final String key;
    private final String value;

    /**
     * Holds the lookup result only while applyFilter runs, including during the nested base call.
     * Outside that window, getCachedResult returns whatever was there before.
     */
    private Integer cachedResult = null;

    private static final String nullResultMessage = decodeString("");

    public KeyValueFilter(String key, String value, EventVisitor target) {
        super(target);
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean acceptsQuery(Query query) {
        return true;
    }

    @Override
    public boolean acceptsNode(Node node) {
        return true;
    }

    @Override
    public boolean applyFilter(ValueContainer container) {
        // Restoring in finally gives nested calls their own result and puts the outer result back
        // even if the base call throws.
        Integer oldResult = cachedResult;

        try {
            cachedResult = container.findValue(key, value);

            // A null lookup rejects the container. Any non-null result, including 0, accepts it,
            // whatever the base call returns.
            if (cachedResult == null) {
                Logger.verbose(StateManager.TAG, nullResultMessage);

                return false;
            }

            super.applyFilter(container);
        } finally {
            cachedResult = oldResult;
        }
        return true;
    }

    Integer getCachedResult() {
        return cachedResult;
    }

    // The message is stored XOR-encoded and decoded once when the class loads.
    private static String decodeString(String encoded) {
        final int[] key = {21, 42, 115, 36, 42};
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
        }
        return new String(chars).intern();
    }

}
