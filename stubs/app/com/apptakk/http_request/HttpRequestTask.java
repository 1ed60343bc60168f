/*
 * Stand-in for com.apptakk.http_request's task: makes the request with HttpURLConnection off the
 * main thread and hands the response to the handler on the main thread.
 */
package com.apptakk.http_request;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequestTask extends AsyncTask<Void, Void, HttpResponse> {
    private final HttpRequest request;
    private final HttpRequest.Handler handler;

    public HttpRequestTask(HttpRequest request, HttpRequest.Handler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    protected HttpResponse doInBackground(Void... nothing) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            connection.disconnect();
            return new HttpResponse(code, body.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            return new HttpResponse(-1, e.toString());
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        handler.response(response);
    }
}
