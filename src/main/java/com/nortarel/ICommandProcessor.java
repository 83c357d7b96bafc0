/*
 * Callbacks a command exposes: send its request, take each decoded frame as type, command byte and
 * payload, take an error, and report whether it has finished.
 */
package com.nortarel;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

interface ICommandProcessor {
    void send() throws IOException;

    void receive(FrameType type, byte command, byte[] data) throws Exception;

    void setError(Exception error) throws Exception;

    boolean isReceived() throws TimeoutException;
}
