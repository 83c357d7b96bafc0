/*
 * Static entry point that keeps one shared HTTPRfidAPIClient together with the URL, key and
 * virtual MAC used to build it. Callers run initialize, then set ApiUrl and ApiKey with setParam,
 * then call rfidRead. The client is built lazily on the first request. Changing the URL or the key
 * closes and drops the cached client, so the next request builds a new one with the current
 * values.
 */
package com.http;

import androidx.core.util.Supplier;

public final class APIClient {
    private static HTTPRfidAPIClient client;
    private static String virtualMac;
    private static String apiUrl;
    private static String apiKey;
    private APIClient() {
    }

    public static void initialize(Supplier<String> virtualMac) {
        APIClient.virtualMac = virtualMac.get();
    }
    public static String getVirtualMac(){
        return virtualMac;
    }

    /**
     * An ApiUrl is compared ignoring case, so changing only letter case keeps the current client.
     * A key must match exactly to keep it.
     */
    public static void setParam(Params param, String value) {
        switch (param) {
            case ApiUrl:
                if(apiUrl != null && !apiUrl.equalsIgnoreCase(value) && client != null) {
                    client.close();
                    client = null;
                }
                apiUrl = value;
                break;
            case ApiKey:
                // A changed key discards the client too, since the client sends the key it was
                // built with.
                if(apiKey != null && !apiKey.equals(value) && client != null) {
                    client.close();
                    client = null;
                }
                apiKey = value;
                break;
        }
    }

    /**
     * An ApiUrl must be set before the first call, because the constructor calls lastIndexOf on
     * the URL. A null URL would therefore throw.
     */
    private static HTTPRfidAPIClient getClient() {
        if (client == null) {
            client = new HTTPRfidAPIClient(apiUrl, apiKey, virtualMac);
        }
        return client;
    }

    public static void rfidRead(String tid, HTTPRfidAPIClient.ApiCallback callback) {
        getClient().rfidRead(tid, callback);
    }

    /**
     * Aborts the client's pending requests without closing it, so later rfidRead calls reuse the
     * same client.
     */
    public static void cancel() {
        if (client != null) {
            client.cancel();
        }
    }

    public enum Params {
        ApiUrl,
        ApiKey,
    }
}
