/*
 * Final ArgumentException subtype; the no-argument constructor leaves both message and cause null.
 */
package com.nortarel.exceptions;

public final class InvalidArgumentException extends ArgumentException
{
    public InvalidArgumentException()
    {
        this(null, null);
    }

    public InvalidArgumentException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
