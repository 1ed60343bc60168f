/*
 * Stand-in for com.apptakk.http_request's response: the HTTP status code (-1 when the request
 * failed) and the body as text.
 */
package com.apptakk.http_request;

public class HttpResponse {
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
