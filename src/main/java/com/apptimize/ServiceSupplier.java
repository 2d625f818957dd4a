/*
 * Builds a ClientContext in which the context and its ChannelRegistry share one EventDispatcher,
 * then initialises PreferenceStore with it before returning it.
 */
package com.apptimize;

final class ServiceSupplier extends NamedSupplier<ClientContext> {
    @Override
    public ClientContext get() {
        EventDispatcher dispatcher = new EventDispatcher();
        ClientContext clientContext = new ClientContext(dispatcher, new ClientStateStore(), new ChannelRegistry(dispatcher));
        PreferenceStore.init(clientContext);
        return clientContext;
    }
}
