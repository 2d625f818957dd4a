/*
 * Unchecked SDK exception with a no-argument constructor and one that wraps a cause.
 */
package com.apptimize;

public class SdkRuntimeException extends RuntimeException
{
    public SdkRuntimeException() { }

    public SdkRuntimeException(Throwable throwable)
    {
        super(throwable);
    }
}
