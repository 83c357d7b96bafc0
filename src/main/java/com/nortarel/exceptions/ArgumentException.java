/*
 * Unchecked base for argument errors, carrying a message and cause.
 */
package com.nortarel.exceptions;

public class ArgumentException extends RuntimeException
{
    public ArgumentException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
