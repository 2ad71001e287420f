/*
 * Looks up a host's address through Google's public DNS-over-HTTPS JSON API, using the shared
 * HttpClient. It caches the chosen address in AppConfig.PLAY_DOMAIN and then passes it to the
 * optional callback. Any HTTP or parsing error ends in onError.
 */
package app.net;

import app.device.AppConfig;
import app.http.HttpClient;
import app.http.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function : dns解析工具类.
 */
public class DnsResolver {

    public static String dnsUrl = "https://dns.google.com/resolve?name=";

    /**
     * from google dns
     */
    public static void resolve(final String host, final DnsCallback callback) {
        Random random = new Random();
        String url = dnsUrl + host;
        // The query gets an extra stbnum parameter so that each lookup URL differs. The double is
        // concatenated as text: v = 12345.678 gives "stbnum=12345.67810000".
        double v = random.nextDouble() * 90000.0;
        url += "&stbnum=" + v + "10000";

        HttpClient.get(url)
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response httpResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without "Answer" makes answer null, and an empty array makes
                            // nextInt(0) throw. Both cases end in the catch and report onError.
                            JSONArray answer = jsonObject.optJSONArray("Answer");
                            JSONObject ipObject;
                            if (answer.length() == 1) {
                                ipObject = new JSONObject(answer.get(0).toString());
                            } else {
                                // With several records, one is picked at random.
                                int i = new Random().nextInt(answer.length());
                                ipObject = new JSONObject(answer.get(i).toString());
                            }

                            String ip = ipObject.optString("data");
                            // Cached before the callback runs, so a HybridDns lookup started from
                            // onResult already finds it.
                            AppConfig.PLAY_DOMAIN.put(host, ip);
                            if (callback != null) callback.onResult(ip);
                            AppConfig.logInfo("step parse Host=" + host + ",IP=" + ip);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) callback.onError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response httpResponse, Exception e) {
                        if (callback != null) callback.onError();
                    }
                });
    }

    public interface DnsCallback {
        void onResult(String ip);

        void onError();
    }

}
