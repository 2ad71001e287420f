package app.http;

import android.app.Application;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.http.callback.StringCallback;
import app.http.model.HttpHeaders;
import app.http.util.OkLog;
import app.http.util.UrlUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One OkHttpClient for the app's plain GET requests, with default headers. init must run before
 * getInstance.
 */
public class HttpClient {

    public static HttpClient instance;

    public OkHttpClient.Builder builder = new OkHttpClient.Builder();
    public OkHttpClient client;
    public HttpHeaders defaultHeaders = new HttpHeaders();

    /**
     * The client needs nothing of the application; init only makes the one instance.
     */
    public static void init(Application application) {
        instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("HttpClient.init must be called first");
        }
        return instance;
    }

    public HttpClient setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public HttpClient setReadTimeout(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public HttpClient addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        client = null;
        return this;
    }

    public HttpClient setDefaultHeaders(HttpHeaders headers) {
        defaultHeaders = headers;
        return this;
    }

    public HttpClient setLogTag(String tag) {
        OkLog.setLogConfig(tag, true);
        return this;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static class GetRequest {
        public String url;

        public GetRequest(String url) {
            this.url = url;
        }

        /**
         * Runs on OkHttp's thread and answers there: the body of a 2xx answer to onSuccess, any
         * other answer or failure to onError.
         */
        public void enqueue(final StringCallback callback) {
            HttpClient http = getInstance();
            okhttp3.Request request = UrlUtils.toHeaders(http.defaultHeaders)
                    .url(UrlUtils.buildUrl(url, new LinkedHashMap<String, List<String>>()))
                    .get()
                    .build();
            http.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    OkLog.logError(e);
                    callback.onError(call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        callback.onSuccess(response.body().string(), call, response);
                    } catch (IOException e) {
                        OkLog.logError(e);
                        callback.onError(call, response, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
