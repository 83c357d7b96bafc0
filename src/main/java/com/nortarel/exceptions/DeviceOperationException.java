/*
 * Final DeviceException subtype; handlers catching DeviceException or IOException also catch it.
 */
package com.nortarel.exceptions;

public final class DeviceOperationException extends DeviceException
{
    public DeviceOperationException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
