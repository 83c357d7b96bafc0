/*
 * Checked device error, an IOException subtype carrying message and cause.
 */
package com.nortarel.exceptions;

import java.io.IOException;

public class DeviceException extends IOException
{
    public DeviceException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
