/*
 * Two helpers for building OkHttp requests. buildUrl appends URL-encoded query pairs to a URL.
 * toHeaders turns an HttpHeaders map into a Request.Builder with those headers set. Both log
 * failures through OkLog and still return a usable value.
 */
package app.http.util;

import app.http.model.HttpHeaders;
import okhttp3.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class UrlUtils
{

    public static String buildUrl(String url, Map<String, List<String>> params)
    {
        try
        {
            StringBuilder builder = new StringBuilder(url);
            // Either one after the first character means a query already exists, so new pairs are
            // joined with '&'.
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0)
            {
                builder.append("&");
            } else
            {
                builder.append("?");
            }
            for (Map.Entry<String, List<String>> param : params
                    .entrySet())
            {
                for (String kv : param.getValue())
                {
                    String value = URLEncoder.encode(kv, "UTF-8");
                    builder.append(param.getKey()).append("=").append(value)
                            .append("&");
                }
            }
            // Drops the trailing '&' left by the loop. With an empty map, it drops the '?' or '&'
            // appended above, so the result equals the input URL.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        } catch (UnsupportedEncodingException e)
        {
            OkLog.logError(e);
        }
        // Reached only when UTF-8 encoding fails, and then the URL comes back without parameters.
        return url;
    }

    public static okhttp3.Request.Builder toHeaders(HttpHeaders headers)
    {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        // With no headers, the builder comes back without calling headers(), so its default empty
        // headers stay.
        if (headers.headersMap.isEmpty()) return requestBuilder;
        Headers.Builder builder = new Headers.Builder();
        try
        {
            for (Map.Entry<String, String> e : headers.headersMap.entrySet())
            {
                builder.add(e.getKey(), e.getValue());
            }
        } catch (Exception e)
        {
            OkLog.logError(e);
        }
        // Headers added before a failing entry are still applied; the failing entry and any
        // entries after it are skipped.
        requestBuilder.headers(builder.build());
        return requestBuilder;
    }
}
