package com.apptimize;

/** Sets a declared variable's default value, registers it, and tells the dashboard link. */
final class SetVariableAction implements Runnable {
    final SetVariableTask task;

    SetVariableAction(SetVariableTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The default is set before registering, so the registry and the dashboard both see the
        // new value.
        task.dynVar.defaultValue = task.value;
        VariableRegistry.register(task.dynVar);
        ApptimizeCore3 runtime = Apptimize.runtime;
        // Without a notifier the variable is still registered; only the dashboard message is
        // skipped.
        if (runtime != null && runtime.getChangeNotifier() != null) {
            runtime.getChangeNotifier().sendVariables();
        }
    }
}
