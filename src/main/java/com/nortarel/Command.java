package com.nortarel;

import com.hoho.android.usbserial.util.MonotonicClock;

import java.util.concurrent.TimeoutException;

/**
 * An abstract base command implementation
 *
 * @param <TResult> The command result type
 */
abstract class Command<TResult> extends BaseCommand implements ICommand<TResult>, ICommandProcessor {

    /**
     * _received is set only by setResult. _endTime is a MonotonicClock deadline.
     */
    private boolean _received;
    private byte[] _result;
    private long _endTime;

    /**
     * The protected constructor,
     * which defines a command with given code
     * and given number of input parameters
     *
     * @param cmd    The command byte
     * @param params The number of command parameter bytes
     */
    protected Command(byte cmd, int params) {
        super(cmd, params);
    }

    /**
     * The protected constructor,
     * which defines a command with given code
     * without input paramaters
     *
     * @param cmd The command byte
     */
    protected Command(byte cmd) {
        super(cmd, 0);
    }

    /**
     * Executes a command
     *
     * @param timeout The command completion timeout, in milliseconds
     * @return The command execution result
     * @throws Exception Command execution exception
     */
    @Override
    public TResult execute(int timeout) throws Exception {
        // commandLock makes concurrent callers wait their turn. The tryLock in
        // CommandProcessor.lock throws instead of waiting; because it is reentrant, the same
        // thread does not fail.
        synchronized (NortaRel.commandLock) {
            CommandProcessor.lock();
            try {
                _received = false;
                // The deadline is set before sending, so send time counts against the timeout.
                _endTime = MonotonicClock.millis() + timeout;
                CommandProcessor.execute(this);
                // Reached only after a result was set; timeouts and other errors leave through
                // setError.
                return resultFromBytes(_result);
            } finally {
                CommandProcessor.unlock();
            }
        }
    }

    /**
     * Executes a command
     *
     * @return The command execution result
     * @throws Exception Command execution exception
     */
    @Override
    public TResult execute() throws Exception {
        // Default timeout is 250 ms.
        return execute(NortaRel.DEFAULT_EXECUTE_TIMEOUT);
    }

    /**
     * Causes an exception during command execution in case of an error
     *
     * @param ex The exception object
     * @throws Exception Command execution exception
     */
    @Override
    public void setError(Exception ex) throws Exception {
        // Rethrows errors caught by CommandProcessor.execute so they leave execute unchanged, a
        // timeout as TimeoutException.
        throw ex;
    }

    /**
     * Checks whether the command has received its response
     *
     * @return The flag shows that the command has a response
     * @throws TimeoutException Response timeout exception
     */
    @Override
    public boolean isReceived() throws TimeoutException {
        // The deadline is checked first, so past it this throws even if a result has already
        // arrived.
        if (MonotonicClock.millis() >= _endTime) {
            throw new TimeoutException();
        }
        return _received;
    }

    /**
     * Sets the command execution result
     *
     * @param result The result of the command
     */
    protected void setResult(byte[] result) {
        _result = result;
        _received = true;
    }

    /**
     * Processes a received frame
     *
     * @param frameType The frame type
     * @param cmd The command code
     * @param data The response data
     */
    @Override
    public abstract void receive(FrameType frameType, byte cmd, byte[] data);

    /**
     * Converts a byte result to an object of a given type
     *
     * @param data The byte result
     * @return The result as an object of a specified type
     */
    protected abstract TResult resultFromBytes(byte[] data);
}
