/*
 * Calls onExperimentsChanged on the listeners held by the parent's owner, in the collection's
 * iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends DebugFlags {
    final NotifyListenersTask parent;

    ListenerNotifyTask(NotifyListenersTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The flag is read once before the loop. When it is nonzero, the loop returns after the
        // first listener, so the later listeners are not called.
        int flag = BaseEvent.debugFlag;
        for (Iterator iterator = this.parent.owner.listeners.iterator(); iterator.hasNext(); ) {
            ExperimentListener listener = (ExperimentListener) iterator.next();
            listener.onExperimentsChanged();
            if (flag != 0) {
                return;
            }
        }
    }
}
