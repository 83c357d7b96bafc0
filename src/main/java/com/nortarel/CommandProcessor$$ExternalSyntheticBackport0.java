package com.nortarel;

/**
 * Declares no members.
 */
public final class CommandProcessor$$ExternalSyntheticBackport0 {
}
