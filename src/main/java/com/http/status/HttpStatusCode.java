/*
 * Maps numeric HTTP status codes to fixed descriptions. getByValue scans the constants for a
 * matching code and falls back to Unknown for any code not listed.
 */
package com.http.status;

/**
 * HTTP status codes and their descriptions.
 */
public enum HttpStatusCode {
    /**
     * Unknown carries 0, so getByValue(0) finds it by a real match and not through the fallback.
     */
    Unknown(0, "Unknown HTTP status"),
    OK(200, "OK"),
    NoContent(204, "No Content"),
    MovedPermanently(301, "Moved Permanently"),
    Found(302, "Found"),
    BadRequest(400, "Bad Request"),
    Unauthorized(401, "Unauthorized"),
    Forbidden(403, "Forbidden"),
    NotFound(404, "Not Found"),
    MethodNotAllowed(405, "Method Not Allowed"),
    RequestTimeout(408, "Request Timeout"),
    TooManyRequests(429, "Too Many Requests"),
    InternalServerError(500, "Internal Server Error"),
    NotImplemented(501, "Not Implemented"),
    BadGateway(502, "Bad Gateway"),
    ServiceUnavailable(503, "Service Unavailable"),
    GatewayTimeout(504, "Gateway Timeout");

    private final int value;
    private final String description;

    HttpStatusCode(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * A code outside the list gives Unknown.
     */
    public static HttpStatusCode getByValue(int value) {
        // This is a linear scan over values(), so the cost grows with the number of constants. For
        // example, 418 matches none of them and the loop ends with Unknown.
        for (HttpStatusCode item : values()) {
            if (item.value == value) return item;
        }
        return Unknown;
    }

    public String getDescription() {
        return description;
    }
}
