/*
 * Sends the app's two encrypted POST requests, the update check and the app list, and reports each
 * outcome through a string Callback. checkUpdate and fetchAppList pass fixed parameter strings to
 * postRequest. postRequest encrypts them into a form body and sends it using system DNS. A network
 * failure, an exception, or any non-200 status other than 444 makes postRequest call
 * postWithDnsRetry. That method makes sure AppConfig.PLAY_DOMAIN holds an IP for the host, asking
 * DnsResolver if needed, then calls postRequest once more with HybridDns. The second attempt never
 * retries and reports a "Code:" string chosen by whether the URL contains "appnewest".
 */
package app.net;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;

import app.device.AppConfig;
import app.http.HttpClient;
import app.http.interceptor.header.HeaderInterceptor;
import app.http.model.HttpHeaders;
import app.codec.JniAesUtil;

public class ApiClient {
    /**
     * Set once when the class loads and passed as utcTime by both checkUpdate and fetchAppList, so
     * every request in the process carries the same value.
     */
    public static String timestamp = String.valueOf(System.currentTimeMillis());
    /**
     * Used both to encrypt the request parameters and to decrypt a 200 response body.
     */
    public static String key = "YOUR_KEY";

    /**
     * The constants below are the messages handed to Callback.onFailure. Only the 444, UPDATE,
     * LIST, and UTC_FAILED ones are produced here.
     */
    public static final String CODE_444 = "444";

    public static final String AUTH_EXCEPTION = "Code:700 ";
    public static final String AUTH_FAILED = "Code:701";
    public static final String AUTH_TIME_OUT = "Code:702";
    public static final String AUTH_403 = "Code:703";
    public static final String AUTH_404 = "Code:704";
    public static final String AUTH_705 = "Code:705";
    public static final String AUTH_706 = "Code:706";
    public static final String UTC_TIME_OUT = "Code:707";
    public static final String UTC_FAILED = "Code:708";
    public static final String UTC_NOT_200 = "Code:709";
    public static final String AUTH_110 = "Code:110";
    public static final String AUTH_NO_SAIL = "Code:111";
    public static final String AUTH_NO_AUTHORIZE = "Code:112";
    public static final String AUTH_NO_ACTIVITY= "Code:113";
    public static final String AUTH_EXPIRED = "Code:114";
    public static final String AUTH_DISABLE = "Code:115";
    public static final String AUTH_USE_EXCEPTION = "Code:116";
    public static final String AUTH_PARSE_EXCEPTION = "Code:117";
    public static final String AUTH_JSON_CODE_NOT0 = "Code:118";
    public static final String AUTH_CR = "Code:119";


    public static final String LIST_EXCEPTION = "Code:800";
    public static final String LIST_FAILED = "Code:801";
    public static final String LIST_TIME_OUT = "Code:802";
    public static final String LIST_403 = "Code:803";
    public static final String LIST_404 = "Code:804";
    public static final String LIST_805 = "Code:805";
    public static final String LIST_806 = "Code:806";


    public static final String UPDATE_EXCEPTION = "Code:990";
    public static final String UPDATE_FAILED = "Code:991";
    public static final String UPDATE_NOT_200 = "Code:992";


    /**
     * Sets up the shared HttpClient singleton. postRequest builds its own OkHttpClient, so these
     * timeouts, the interceptor, and these default headers apply to HttpClient calls such as
     * DnsResolver's lookup, not to postRequest.
     */
    public static void init(Application application, boolean isDebug)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("mac", AppConfig.DeviceInfo.MAC_LAN);
        headers.addHeader("model", AppConfig.DeviceInfo.MODEL);
        headers.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3");
        headers.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36");
        headers.addHeader("Content-Type", "application/json;charset=UTF-8");

        // Must run before getInstance below.
        HttpClient.init(application);
        try
        {
            HttpClient httpClient = HttpClient.getInstance();
            httpClient.setConnectTimeout(10000);
            httpClient.setReadTimeout(10000);
            httpClient.addInterceptor(new HeaderInterceptor());
            httpClient.setDefaultHeaders(headers);
            if (isDebug) HttpClient.getInstance().setLogTag("OkHttpUtils");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Called once per request on success or failure, with either the decrypted body or a code
     * string. It is not called at all when postRequest rejects the URL.
     */
    public interface Callback {
        void onSuccess(String result);
        void onFailure(String msg);
    }




    /**
     * Sends the package name and version. The result reaches the caller on an OkHttp worker
     * thread, not the main thread.
     */
    public static void checkUpdate(Callback callback)
    {
        String url = AppConfig.update;
        AppConfig.logInfo("step: update start " + url);

        postRequest(url, RequestParams.packageParams(), timestamp, false, new Callback() {
            @Override
            public void onSuccess(String result) {
                AppConfig.logInfo("step: update ok " + result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String msg) {
                AppConfig.logInfo("step: update onFailure " + msg);
                callback.onFailure(msg);
            }
        });
    }

    /**
     * Same flow as checkUpdate, but sends the device model instead.
     */
    public static void fetchAppList(Callback callback) {

        String url = AppConfig.appList;
        AppConfig.logInfo("step:app list start " + url);

        postRequest(url, RequestParams.modelParams(), timestamp, false, new Callback() {
            @Override
            public void onSuccess(String result) {
                AppConfig.logInfo("step:app list ok " + result);
                callback.onSuccess(result);

            }

            @Override
            public void onFailure(String msg) {
                AppConfig.logInfo("step:app list onFailure " + msg);
                callback.onFailure(msg);

            }
        });
    }

    public static void postRequest(final String url, final String params, final String utcTime, final boolean isDnsRetry, final Callback callback) {
        boolean ok = AppConfig.isHttpUrl(url);
        // A URL rejected by AppConfig.isHttpUrl returns silently, and the callback never fires.
        if (!ok) {
            return;
        }

        FormBody.Builder builder = new FormBody.Builder();

        // The parameters are encrypted with the key and utcTime. The "dev" field is also derived
        // from utcTime, so both depend on the same timestamp.
        String value = JniAesUtil.encrypt(key, params, utcTime);
        builder.add("key", value);
        builder.add("dev", RequestParams.encodeDev(utcTime));
        builder.add("t", "2");
        final FormBody requestBody = builder.build();

        OkHttpClient.Builder httpbuilder = new OkHttpClient.Builder();

        // The first attempt uses plain system DNS. The retry uses HybridDns, which prefers the IP
        // cached in PLAY_DOMAIN.
        if (isDnsRetry) {
            httpbuilder.dns(new HybridDns());
        } else {
            httpbuilder.dns(Dns.SYSTEM);
        }

        OkHttpClient client = httpbuilder.build();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                .url(url)
                .addHeader("utctime", utcTime)
                .addHeader("mac", AppConfig.DeviceInfo.MAC_LAN)
                .addHeader("model", AppConfig.DeviceInfo.MODEL)
                .addHeader("X-Forwarded-For", AppConfig.REAL_IP)
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .post(requestBody);

        okhttp3.Request request = requestBuilder.build();

        // Runs asynchronously. Every branch below ends in either a retry or exactly one callback
        // invocation.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure on the first attempt retries; on the retry it reports
                // UPDATE_FAILED or LIST_FAILED.
                if (!isDnsRetry) {
                    postWithDnsRetry(url, params, utcTime, callback);
                } else {
                    if (url.contains("appnewest")) {
                        callback.onFailure(UPDATE_FAILED);
                    } else {
                        callback.onFailure(LIST_FAILED);
                    }
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    int code = response.code();
                    if (code == 200) {
                        String result = response.body().string();

                        // The caller receives the decrypted text, not the raw body.
                        final String postResult = JniAesUtil.decrypt(key, result);

                        callback.onSuccess(postResult);
                    }
                    else if(code == 444) {
                        // A 444 status is reported straight away, without a DNS retry.
                        callback.onFailure(CODE_444);
                    }
                    else {
                        if (!isDnsRetry) {
                            postWithDnsRetry(url, params, utcTime, callback);
                        } else {
                            if (url.contains("appnewest")) {
                                callback.onFailure(UPDATE_NOT_200);
                            } else {
                                callback.onFailure(LIST_805);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from reading or decrypting the body, or thrown by the caller's
                    // onSuccess, are handled here like a bad status.
                    if (!isDnsRetry) {
                        postWithDnsRetry(url, params, utcTime, callback);
                    } else {
                        if (url.contains("appnewest")) {
                            callback.onFailure(UPDATE_EXCEPTION);
                        } else {
                            callback.onFailure(LIST_EXCEPTION);
                        }
                    }
                } finally {
                    // Closes the response on every path, including when a retry was started.
                    response.close();
                }

            }
        });
    }

    /**
     * Resolves the host through DnsResolver only when PLAY_DOMAIN has no IP for it yet. The
     * resolved ip argument is not used directly, because HybridDns reads it from PLAY_DOMAIN,
     * where DnsResolver stores it before calling onResult.
     */
    public static void postWithDnsRetry(final String url, final String params, final String utc, final Callback callback) {
        String host = Uri.parse(url).getHost();

        AppConfig.logInfo("step:doPostUrl Enable DNS Retry ->" + url);

        String ip = AppConfig.PLAY_DOMAIN.get(host);

        if (!TextUtils.isEmpty(ip)) {
            postRequest(url, params, utc, true, callback);
        } else {
            DnsResolver.resolve(host, new DnsResolver.DnsCallback() {
                @Override
                public void onResult(String ip) {
                    postRequest(url, params, utc, true, callback);
                }

                @Override
                public void onError() {
                    // If resolution fails, the request is not retried and UTC_FAILED is reported.
                    callback.onFailure(UTC_FAILED);
                }
            });
        }
    }

}
