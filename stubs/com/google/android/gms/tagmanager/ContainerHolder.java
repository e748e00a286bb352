// Stand-in for Google Tag Manager's ContainerHolder.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {
    private final Container container;
    private final Status status;
    private ContainerAvailableListener listener;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }

    /** No newer container comes here, so the listener is only kept. */
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder holder, String version);
    }
}
