package com.nortarel;

/**
 * An event that stays signalled from set until reset, releasing every waiter meanwhile.
 */
final class ManualResetEvent {
    private boolean _signalled;

    ManualResetEvent(boolean signalled) {
        _signalled = signalled;
    }

    synchronized void set() {
        _signalled = true;
        notifyAll();
    }

    synchronized void reset() {
        _signalled = false;
    }

    /**
     * Waits until the event is signalled or the timeout runs out.
     *
     * @param timeout The timeout, in milliseconds
     * @return Whether the event was signalled in time
     */
    synchronized boolean waitOne(int timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        for (long left = timeout; !_signalled && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return _signalled;
    }
}
