package com.apptimize;

/**
 * A provider is essentially a function that can be invoked to return a value.
 * @param <E> The type that the Provider should return.
 */
public interface Provider<E> {
    /**
     * @return The current value of the provider.
     */
	public E get();
}
