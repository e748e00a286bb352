/*
 * Holds one outgoing event: the endpoint name, which EventSender appends as the last URL path
 * segment, and its list of query parameters. The list is replaced by an empty one when null, so
 * callers can always append to it.
 */
package com.npaw.plugin.controller;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;

class EventRequest {

    private String name;
    private List<NameValuePair> params;

    public EventRequest(String name, List<NameValuePair> params) {
        if (params == null) {
            params = new LinkedList<NameValuePair>();
        }
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return this.name;
    }

    public List<NameValuePair> getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
