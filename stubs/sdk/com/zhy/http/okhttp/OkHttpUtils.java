// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp), written from utils/NetUtils:
// post()/get() .url(..).params(..).build().execute(callback). It hands the request to okhttp3:
// post sends the params as a url-encoded form, get adds them to the query. A 2xx reply goes to
// onResponse(body, 0), a network error or any other status to onError; both run on the main
// thread through a main-looper Handler.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static Handler mainHandler;

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    private static void onMain(Runnable r) {
        synchronized (OkHttpUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    /**
     * Unlike okhttputils' request builders, which also take headers, a tag and a request id, this
     * one takes only a url and a params map, so every callback here gets id 0.
     */
    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private Map<String, String> params;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** null is accepted: no params. */
        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(post, url, params);
        }
    }

    public static class RequestCall {
        private final boolean post;
        private final String url;
        private final Map<String, String> params;

        RequestCall(boolean post, String url, Map<String, String> params) {
            this.post = post;
            this.url = url;
            this.params = params;
        }

        public void execute(final StringCallback callback) {
            Request request;
            try {
                request = buildRequest();
            } catch (final IllegalArgumentException e) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, e, 0);
                    }
                });
                return;
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    String body = null;
                    Exception error = null;
                    try {
                        if (response.isSuccessful()) {
                            body = response.body().string();
                        } else {
                            error = new IOException("request failed, response code " + response.code());
                        }
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        response.close();
                    }
                    final String text = body;
                    final Exception failure = error;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(call, failure, 0);
                            } else {
                                callback.onResponse(text, 0);
                            }
                        }
                    });
                }
            });
        }

        private Request buildRequest() {
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                    }
                }
                return new Request.Builder().url(url).post(form.build()).build();
            }
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder b = parsed.newBuilder();
            if ("".equals(parsed.encodedQuery())) {
                // A url ending in "?" (as NetUtils' callers pass) gets no empty first pair.
                b.encodedQuery(null);
            }
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    b.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            return new Request.Builder().url(b.build()).get().build();
        }
    }
}
