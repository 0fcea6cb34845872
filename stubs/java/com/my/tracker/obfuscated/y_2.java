// Stand-in for myTracker's obfuscated POST request (com.my.tracker.obfuscated.y_2): posts the body
// (its content type from body.a(), gzip-compressed if asked) with HttpURLConnection.
package com.my.tracker.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

final class y_2 extends z_2<String> {

    private final z_2.a_2 body;
    private final boolean gzip;

    y_2(z_2.a_2 body, boolean gzip) {
        this.body = body;
        this.gzip = gzip;
    }

    @Override
    public b_2<String> a(String url) {
        b_2<String> result = b_2.c();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.a());
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = gzip ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream()) {
                body.a(out);
            }
            int code = connection.getResponseCode();
            result.a = code >= 200 && code < 300;
            result.b = x_2.read(result.a ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            result.c = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
