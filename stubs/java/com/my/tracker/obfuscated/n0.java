// Stand-in for myTracker's obfuscated OkHttp POST request (com.my.tracker.obfuscated.n0): posts the
// body (its content type from body.a(), gzip-compressed if asked) with the app's OkHttp client.
package com.my.tracker.obfuscated;

import com.my.tracker.MyTrackerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

final class n0 extends z_2<String> {

    private final z_2.a_2 body;
    private final OkHttpClient client;
    private final boolean gzip;

    n0(z_2.a_2 body, MyTrackerConfig.OkHttpClientProvider provider, boolean gzip) {
        this.body = body;
        this.client = provider.getOkHttpClient();
        this.gzip = gzip;
    }

    @Override
    public b_2<String> a(String url) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = gzip ? new GZIPOutputStream(bytes) : bytes) {
            body.a(out);
        } catch (IOException e) {
            b_2<String> result = b_2.c();
            result.c = e.getMessage();
            return result;
        }
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(bytes.toByteArray(), MediaType.parse(body.a())));
        if (gzip) {
            request.header("Content-Encoding", "gzip");
        }
        return m0.call(client, request.build());
    }
}
