/*
 * Hands one built entry to the entry store when the owning state reports ready. Otherwise it
 * queues the builder and its flush mode in the owner's pending entries so the entry can be
 * processed later.
 */
package com.apptimize;

class AddEntryTask extends DebugFlags {
    private static final String MESSAGE;
    final EntryStoreController controller;
    final BaseBuilder entryToAddBuilder;
    final FlushMode entryStoreFlushing;

    AddEntryTask(EntryStoreController controller, BaseBuilder entryToAddBuilder, FlushMode entryStoreFlushing) {
        this.controller = controller;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;

    }

    @Override
    public void run() {
        // When the state is ready, waiters are released before the entry is processed. With
        // BaseEvent.debugFlag at zero the task returns there; a nonzero flag falls through and
        // also queues the entry.
        if (this.controller.owner.state.current().isReady()) {
            this.controller.releaseWaiters();
            this.controller.processEvent(this.entryToAddBuilder, this.entryStoreFlushing);
            if (BaseEvent.debugFlag == 0) {
                return;
            }
        }
        // The pending queue keeps the decoded MESSAGE string together with the builder and the
        // flush mode.
        this.controller.owner.pendingEntries.add(MESSAGE, this.entryToAddBuilder, this.entryStoreFlushing);
    }

    static {
        // XOR-decodes the message; the key cycles through five values
        char[] ach = "".toCharArray();
        // Each character is combined with the key picked by its index modulo 5, so index 7 uses
        // the key for remainder 2.
        int i = 0;
        while (i < ach.length) {
            char ac1;
            switch (i % 5) {
                case 0:
                    ac1 = 3;
                    break;
                case 1:
                    ac1 = 5;
                    break;
                case 2:
                    ac1 = 106;
                    break;
                case 3:
                    ac1 = 13;
                    break;
                default:
                    ac1 = 125;
            }
            ach[i] = (char) (ach[i] ^ ac1);
            i++;
        }
        // Interning lets the decoded text share one instance with any equal string constant.
        MESSAGE = new String(ach).intern();
    }
}
