/*
 * Routes a worker message by its what code to the owner. Code 1 processes a message, 2 processes a
 * result, 4 refreshes, 3 starts or stops the poller depending on arg1, and 5 marks the owner
 * disabled and calls Apptimize.disable. Any other code goes to superHandleMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends DebugFlags {
    final WorkerHandler parent;
    final Message msg;

    MessageHandlerTask(WorkerHandler parent, Message message) {
        this.parent = parent;
        this.msg = message;
    }

    @Override
    public void run() {
        // The flag is read once, so every case in this switch sees the same value.
        int flag = MessageState.debugFlag;
        // while the flag is set, each case falls through to the next step
        switch (this.msg.what) {
            case 1:
                this.parent.owner.processMessage(this.msg);
                if (flag == 0) {
                    return;
                }
            case 2:
                this.parent.owner.processResult(this.msg);
                if (flag == 0) {
                    return;
                }
            case 4:
                this.parent.owner.refresh();
                if (flag == 0) {
                    return;
                }
            case 3:
                // With no poller, code 3 ends here even when the flag is set, so the cases after
                // it are skipped.
                if (this.parent.owner.poller == null) {
                    return;
                }
                // A nonzero arg1 means start and zero means stop; for example, arg1 = 1 starts the
                // poller and then returns when the flag is zero.
                if (this.msg.arg1 != 0) {
                    this.parent.owner.poller.start();
                    if (flag == 0) {
                        return;
                    }
                }
                this.parent.owner.poller.stop();
                if (flag == 0) {
                    return;
                }
            case 5:
                // The owner's disabled field is set before the global disable call runs.
                this.parent.owner.disabled = true;
                Apptimize.disable();
                if (flag == 0) {
                    return;
                }
            // Unknown codes reach superHandleMessage. With the flag set, the earlier cases also
            // fall through to it unless the poller check returned first.
            default:
                this.parent.superHandleMessage(this.msg);
        }
    }
}
