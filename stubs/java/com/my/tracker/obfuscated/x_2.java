// Stand-in for myTracker's obfuscated GET request (com.my.tracker.obfuscated.x_2): reads url with
// HttpURLConnection; the result holds whether the answer was 2xx, its body, and the error if any.
package com.my.tracker.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class x_2 extends z_2<String> {

    @Override
    public b_2<String> a(String url) {
        b_2<String> result = b_2.c();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            result.a = code >= 200 && code < 300;
            result.b = read(result.a ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            result.c = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
