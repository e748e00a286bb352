package com.npaw.plugin.utils.resourceparser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
This class holds a reference to a single CDN parser, including it's headers to parse and the request headers used to fetch them
 */
public class CdnProbe {
    private List<CDNHeader> headers;
    private Map<String, String> requestHeaders;

    public CdnProbe(List<CDNHeader> headers, Map<String, String> requestHeaders) {
        setHeaders(headers);
        // A null map becomes an empty one. Iteration then needs no null check, and probes without
        // request headers compare equal when their maps are used as cache keys.
        setRequestHeaders(requestHeaders != null ? requestHeaders : new HashMap(0));
    }

    public List<CDNHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<CDNHeader> headers) {
        this.headers = headers;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

}
