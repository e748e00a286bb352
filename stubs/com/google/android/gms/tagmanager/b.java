// Stand-in for Google Tag Manager's ContainerHolder, under the names the app calls.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class b {
    private final com.google.android.gms.tagmanager.a container;
    private final Status status;
    private a listener;

    b(com.google.android.gms.tagmanager.a container, Status status) {
        this.container = container;
        this.status = status;
    }

    /** getContainer. */
    public com.google.android.gms.tagmanager.a b() {
        return container;
    }

    /** getStatus. */
    public Status e() {
        return status;
    }

    /** setContainerAvailableListener: no newer container comes here, so it is only kept. */
    public void a(a listener) {
        this.listener = listener;
    }

    /** ContainerAvailableListener. */
    public interface a {
        void a(b holder, String version);
    }
}
