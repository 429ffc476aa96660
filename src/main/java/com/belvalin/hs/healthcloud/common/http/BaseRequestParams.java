package com.belvalin.hs.healthcloud.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request. HttpClient sends the params in the query string (GET, DELETE) or as
 * a form (POST). An object given to putObject is sent instead as the JSON body of a POST, the
 * params then going to the query string.
 */
public class BaseRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object body;
    private String url;

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putAll(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    /**
     * 以 JSON 作为请求体
     */
    public void putObject(Object body) {
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getBody() {
        return body;
    }
}
