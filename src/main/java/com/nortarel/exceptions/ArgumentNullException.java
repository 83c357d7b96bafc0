/*
 * Final ArgumentException subtype that passes message and cause straight through.
 */
package com.nortarel.exceptions;

public final class ArgumentNullException extends ArgumentException
{
    public ArgumentNullException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
