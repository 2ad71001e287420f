package app.http.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void addHeader(String key, String value) {
        headersMap.put(key, value);
    }
}
