// Stand-in for the Cast Companion Library's exception of the same name.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class NoConnectionException extends IOException {
    public NoConnectionException(String message) {
        super(message);
    }
}
