/*
 * A Task whose run writes one fixed message through Logger.log, using two string constants decoded
 * once when the class loads.
 */
package com.apptimize;

public class LoggingTask implements Task {
    /**
     * Built during class initialization; index 1 is passed first to Logger.log and index 0 second.
     */
    private final static String[] strings = new String[]{
        decode(""),
        decode(""),
    };

    public static int count = 0;

    public LoggingTask() {
    }

    @Override
    public void run() {
        Logger.log(strings[1],
                strings[0]);
    }

    // String constants are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 34;
                    break;
            }
            // XOR with the same key restores the original, so one routine both encodes and
            // decodes; position 6 uses the case 1 key because 6 % 5 is 1.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
