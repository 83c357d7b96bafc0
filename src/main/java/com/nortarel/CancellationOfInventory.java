/*
 * Sends the stop command for a multi-read and waits for its response, which carries no result.
 */
package com.nortarel;

import java.util.concurrent.TimeoutException;

final class CancellationOfInventory extends Command<Void> {

    private CancellationOfInventory() {
        super(Codes.CMD_STOP_MULTI);
    }

    @Override
    public void receive(FrameType frameType, byte cmd, byte[] data) {
        if (frameType == FrameType.Response && cmd == Codes.CMD_STOP_MULTI) {
            this.setResult(data);
        }
    }

    @Override
    protected Void resultFromBytes(byte[] data) {
        return null;
    }

    /**
     * Retries without limit: each timed-out attempt waits 10 ms and sends a fresh command, while
     * any other exception ends the loop and propagates.
     */
    static void run() throws Exception {
        while (true) {
            try {
                new CancellationOfInventory().execute(NortaRel.DEFAULT_EXECUTE_TIMEOUT);
                break;
            } catch (TimeoutException e) {
                Thread.sleep(10);
            }
        }
    }
}
