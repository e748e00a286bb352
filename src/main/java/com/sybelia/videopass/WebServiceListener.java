package com.sybelia.videopass;

import com.fenlenex.extendedandroidasynchttp.CompletionListener;

/**
 * The listener of the model's fetches: it hears the end of the request and is told which
 * service and URL it was for.
 */
public interface WebServiceListener extends CompletionListener {
    void setUrl(String url);

    void setServiceName(String name);
}
