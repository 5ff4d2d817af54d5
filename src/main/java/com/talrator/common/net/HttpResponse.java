/*
 * Immutable holder of one HTTP reply: the numeric status, the server's status message and the
 * decoded body text, all fixed at construction.
 */
package com.talrator.common.net;

public class HttpResponse {
    private final int statusCode;
    private final String message;
    private final String responseBody;

    public HttpResponse(int statusCode, String message, String responseBody) {
        this.statusCode = statusCode;
        this.message = message;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
