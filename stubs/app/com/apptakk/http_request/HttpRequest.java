/*
 * Stand-in for the small HTTP request helper com.apptakk.http_request, which no registry here
 * serves: a request (its body is not sent: the app only makes GET requests), and the handler
 * that gets its response (see HttpRequestTask).
 */
package com.apptakk.http_request;

public class HttpRequest {
    public interface Handler {
        void response(HttpResponse response);
    }

    public final String url;
    public final String method;
    public final String body;

    public HttpRequest(String url, String method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }
}
