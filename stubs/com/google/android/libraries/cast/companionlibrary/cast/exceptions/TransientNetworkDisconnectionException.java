// Stand-in for the Cast Companion Library's exception of the same name.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class TransientNetworkDisconnectionException extends IOException {
    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
