package com.nortarel;

/**
 * Represents an operation that accepts a value and may throw
 *
 * @param <T> The accepted value type
 */
@FunctionalInterface
public interface CommandConsumer<T> {

    /**
     * Performs the operation on a given value
     *
     * @param value The value to accept
     * @throws Exception Some execution exception
     */
    void accept(T value) throws Exception;
}
