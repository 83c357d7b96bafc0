/*
 * Stops a multi-tag inventory run by a `MultiplyInventoryCommand`. The constructor registers a
 * close callback that marks the command closed and sends the stop frame if the device is closed
 * before `execute` runs. `execute` works only once: it unregisters the callback, sends the stop
 * frame, takes the owner's error and waits up to `timeout` for `CommandProcessor.event`. Whatever
 * the outcome, it resets the event, ends the owner's execution and drops the owner.
 */
package com.nortarel;

import com.nortarel.exceptions.DeviceOperationException;

import java.util.concurrent.TimeoutException;

final class StopMultiplyInventoryCommand extends BaseCommand implements ICommand<MultiInventoryResult> {
    /**
     * Written by the close callback, which runs in whichever thread closes the device, and read in
     * `execute`.
     */
    private volatile boolean _closed;

    private MultiplyInventoryCommand _owner;

    StopMultiplyInventoryCommand(MultiplyInventoryCommand owner) {
        super(Codes.CMD_STOP_MULTI, 0);
        _owner = owner;

        NortaRel.setOnClose(() -> {
            _closed = true;
            try {
                send();
                // Небольшая пауза после отправки команды остановки
                Thread.sleep(10);
            } catch (Exception ignored) { }
        });
    }

    @Override
    public MultiInventoryResult execute(int timeout) throws Exception {
        synchronized (NortaRel.commandLock) {
            if(_owner == null) {
                throw new DeviceOperationException("The command has already been worked out", null);
            }

            _owner.checkThreadContext();

            // From here on, closing the device no longer sends a stop frame of its own.
            NortaRel.setOnClose(null);

            // `endExecute` is skipped on this path, and the owner is only released.
            if(_closed) {
                // Устройство закрыто: команда остановки уже отправлена при закрытии
                Exception err = _owner.error();
                _owner = null;
                return new MultiInventoryResult(err);
            }

            Exception error;
            try {
                try {
                    send();
                    error = _owner.error();
                }
                catch(Exception ex) {
                    // A failed send becomes the result instead of being thrown; the finally block
                    // below still resets the event and ends the owner.
                    return new MultiInventoryResult(ex);
                }

                if(!CommandProcessor.event.waitOne(timeout)) {
                    // The finally block still runs, so the owner is released even on timeout.
                    throw new TimeoutException();
                }
            }
            finally {
                CommandProcessor.event.reset();
                _owner.endExecute();
                _owner = null;
            }

            return new MultiInventoryResult(error);
        }
    }

    @Override
    public MultiInventoryResult execute() throws Exception {
        return execute(NortaRel.DEFAULT_EXECUTE_TIMEOUT);
    }
}
