/*
 * Passes the customer user id to the core's executor by wrapping this task in a
 * SetCustomerUserAction, so the change happens when that executor runs it.
 */
package com.apptimize;

final class SetCustomerUserTask extends DebugFlags {
    final String customerUserId;

    SetCustomerUserTask(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    @Override
    public void run() {
        ApptimizeCore.execute(new SetCustomerUserAction(this));
    }
}
