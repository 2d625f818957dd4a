/*
 * Records a forced variation for an experiment in Apptimize.forcedVariations unless the call
 * filter skips the call.
 */
package com.apptimize;

class SetVariationTask extends DebugFlags {
    private static final String tag;
    final SetVariationCall call;

    SetVariationTask(SetVariationCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        // A null filter lets every call through; otherwise the filter sees VERBOSE level, the
        // class tag and the decoded tag string.
        if (Apptimize.callFilter == null || !Apptimize.callFilter.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, tag)) {
            // The experiment name is the key and the variation method name is the value.
            Apptimize.forcedVariations.put(call.experimentName, call.variationMethodName);
        }
    }

    static {
        // XOR-decodes the message; the key cycles through five values
        char[] content = "".toCharArray();
        int i = 0;
        // The length check keeps the do-while from indexing an empty array.
        if (content.length > 0) do {
            char caracter;
            // The key is picked by index modulo 5, so index 3 uses the remainder-3 key and index 8
            // uses it again.
            switch (i % 5) {
                case 0:
                    caracter = 30;
                    break;
                case 1:
                    caracter = 40;
                    break;
                case 2:
                    caracter = 41;
                    break;
                case 3:
                    caracter = 109;
                    break;
                default:
                    caracter = 125;
            }
            content[i] = (char) (content[i] ^ caracter);
            ++i;
        } while (i < content.length);

        // Interning shares the decoded tag with any equal string constant.
        tag = (new String(content)).intern();
    }
}
