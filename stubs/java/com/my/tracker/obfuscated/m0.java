// Stand-in for myTracker's obfuscated OkHttp GET request (com.my.tracker.obfuscated.m0): reads url with
// the app's OkHttp client; the result holds whether the answer was 2xx, its body, and the error if any.
package com.my.tracker.obfuscated;

import com.my.tracker.MyTrackerConfig;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class m0 extends z_2<String> {

    private final OkHttpClient client;

    m0(MyTrackerConfig.OkHttpClientProvider provider) {
        this.client = provider.getOkHttpClient();
    }

    @Override
    public b_2<String> a(String url) {
        return call(client, new Request.Builder().url(url).get().build());
    }

    static b_2<String> call(OkHttpClient client, Request request) {
        b_2<String> result = b_2.c();
        try (Response response = client.newCall(request).execute()) {
            result.a = response.isSuccessful();
            ResponseBody body = response.body();
            result.b = body == null ? null : body.string();
        } catch (IOException e) {
            result.c = e.getMessage();
        }
        return result;
    }
}
