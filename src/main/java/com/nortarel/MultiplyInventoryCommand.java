/*
 * Runs a continuous multi-tag inventory on a background thread and hands each tag record to the
 * caller's callback. execute starts a daemon worker that holds the processor lock while
 * CommandProcessor runs this command, then waits on the shared event until the first notice, an
 * error response or a worker failure sets it. Notices and error responses pass through _receiver,
 * and a stop response marks the command received. On success execute returns a
 * StopMultiplyInventoryCommand bound to this instance.
 */
package com.nortarel;

import com.nortarel.exceptions.DeviceOperationException;
import com.nortarel.exceptions.InvalidArgumentException;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Command for inventory multiply labels.
 */
final class MultiplyInventoryCommand extends BaseCommand
        implements ICommand<ICommand<MultiInventoryResult>>, ICommandProcessor {

    private static final byte RESERVED = 0x22;

    private static final int MAX_INVENTORY_COUNT = 65535;
    private static final int DATA_LENGTH = 3;
    private static final int FIELD_RESERVED = 0;
    private static final int FIELD_COUNT = 1;
    private static final int FIELD_COUNT_LENGTH = 2;

    /**
     * Counts down the records left from the current request; it starts at 65535, the largest value
     * the two-byte count field holds.
     */
    private int _count = MAX_INVENTORY_COUNT;

    private final CommandConsumer<InventoryResult> _callback;
    /**
     * Starts as a one-shot lambda, so the first notice or error response also wakes execute; after
     * that it points straight at receive.
     */
    private CommandConsumer<byte[]> _receiver;

    private Thread _thread;
    private volatile boolean _isReceived;
    private Exception _error;
    private StopMultiplyInventoryCommand _stopCommand;

    MultiplyInventoryCommand(CommandConsumer<InventoryResult> callback) {
        super(Codes.CMD_READ_MULTI, DATA_LENGTH);

        if (callback == null) {
            throw new InvalidArgumentException();
        }

        _callback = callback;
        _receiver = (byte[] data) -> {
            receive(data);
            _receiver = this::receive;
            CommandProcessor.event.set();
        };

        writeData(FIELD_RESERVED, new byte[]{RESERVED});
        // (short) 65535 is 0xFFFF, written big-endian as 0xFF 0xFF.
        writeData(FIELD_COUNT, ByteBuffer.wrap(new byte[FIELD_COUNT_LENGTH])
                .putShort((short) _count).array());
    }

    /**
     * data is null for an error response: no record reaches the callback, but the count still
     * drops.
     */
    private void receive(byte[] data) throws Exception {
        if (data != null) {
            _callback.accept(new InventoryResult(data));
        }

        // After 65535 records the count is restored and the same request is sent again, so the
        // inventory keeps running.
        if (--_count == 0) {
            _count = MAX_INVENTORY_COUNT;
            send();
        }
    }

    @Override
    public ICommand<MultiInventoryResult> execute(int timeout) throws Exception {
        synchronized (NortaRel.commandLock) {
            try {
                // Cleared before the worker starts, so an ending set by a timeout below holds.
                _isReceived = false;
                _thread = new Thread(() -> {
                    try {
                        // The processor lock stays held for the whole run and is released only
                        // when CommandProcessor.execute returns or throws.
                        CommandProcessor.lock();
                        try {
                            CommandProcessor.execute(this);
                        } finally {
                            CommandProcessor.unlock();
                        }
                    } catch (Exception ex) {
                        // A worker failure also wakes the waiting caller, which then rethrows it.
                        _error = ex;
                        CommandProcessor.event.set();
                    }
                });
                _thread.setDaemon(true);
                _thread.start();

                if (!CommandProcessor.event.waitOne(timeout)) {
                    // The worker is ended too, so it does not run on with the processor lock.
                    endExecute();
                    throw new TimeoutException();
                }
            } finally {
                // Resetting in finally leaves the shared event clear for the next command, whether
                // the wait succeeded or timed out.
                CommandProcessor.event.reset();
            }

            if (_error != null) {
                throw _error;
            }

            // Kept so that setError can tell whether execute has already returned.
            return _stopCommand = new StopMultiplyInventoryCommand(this);
        }
    }

    @Override
    public ICommand<MultiInventoryResult> execute() throws Exception {
        return execute(NortaRel.DEFAULT_EXECUTE_TIMEOUT);
    }

    /**
     * endExecute joins the worker, so calling it from that thread would make it wait on itself;
     * this check rejects that case.
     */
    void checkThreadContext() throws DeviceOperationException {
        if (Thread.currentThread().equals(_thread)) {
            throw new DeviceOperationException("Invalid thread context", null);
        }
    }

    void endExecute() throws InterruptedException {
        // Set before joining, so isReceived already reports true while the worker is waited on.
        _isReceived = true;
        _thread.join();
    }

    Exception error() {
        return _error;
    }

    @Override
    public void setError(Exception error) throws Exception {
        // The callback gets a null record only once execute has returned; the error is rethrown in
        // every case.
        if (_stopCommand != null) {
            _callback.accept(null);
        }

        throw error;
    }

    @Override
    public void receive(FrameType type, byte command, byte[] data) throws Exception {
        switch (type) {
            case Response:
                switch (command) {
                    // An error response reaches the receiver as a null record, so it can still
                    // wake execute the first time.
                    case Codes.RESPONSE_ERROR:
                        _receiver.accept(null);
                        break;
                    // The stop acknowledgement marks the command received and wakes any waiter;
                    // Responses with other command codes are ignored.
                    case Codes.CMD_STOP_MULTI:
                        _isReceived = true;
                        CommandProcessor.event.set();
                        break;
                }
                break;
            case Notice:
                _receiver.accept(data);
                break;
        }
    }

    @Override
    public boolean isReceived() {
        // The flag is volatile because both the worker and the caller of endExecute write it.
        return _isReceived;
    }
}
