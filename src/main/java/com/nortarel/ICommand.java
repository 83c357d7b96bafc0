package com.nortarel;

/**
 * Device commands interface.
 * @param <TResult> Command result type.
 */
public interface ICommand<TResult> {

    /**
     * Execute command.
     * @return Command result value.
     * @throws Exception Error.
     */
    TResult execute() throws Exception;

    /**
     * Execute command.
     * @param timeout Timeout (milliseconds).
     * @return Command result value.
     * @throws Exception Error.
     */
    TResult execute(int timeout) throws Exception;
}
