package com.nortarel;

/**
 * Result of command for inventory multiply labels.
 */
public final class MultiInventoryResult {
    public final Exception lastError;

    MultiInventoryResult(Exception lastError) {
        this.lastError = lastError;
    }

    /**
     * True when the run ended without an error.
     */
    public boolean success() {
        return lastError == null;
    }
}
