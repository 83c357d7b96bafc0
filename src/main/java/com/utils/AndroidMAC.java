/*
 * Derives a MAC-style identifier from the device's ANDROID_ID: its ASCII bytes are passed through
 * Crc48, and each result byte is printed as two uppercase hex digits joined by colons.
 */
package com.utils;

import android.content.ContentResolver;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

import utils.crc.Crc48;

public final class AndroidMAC {
    private AndroidMAC() {}

    public static String get(ContentResolver contentResolver) {
        String android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        byte[] bytes = Crc48.calc(android_id.getBytes(StandardCharsets.US_ASCII));
        StringBuilder sb = new StringBuilder(32);
        // Every byte but the last gets a trailing colon, so six bytes give a string shaped like
        // "AA:BB:CC:DD:EE:FF".
        for (int i = 0, len = bytes.length - 1; i < len; ++i) {
            sb.append(String.format("%02X:", bytes[i]));
        }
        sb.append(String.format("%02X", bytes[bytes.length - 1]));
        return sb.toString();
    }
}
