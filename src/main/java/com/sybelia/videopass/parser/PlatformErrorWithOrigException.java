/*
 * An unchecked PlatformErrorException that carries the exception a parser caught; the cause is set
 * after construction through setThrowable.
 */
package com.sybelia.videopass.parser;

import com.fenlenex.extendedandroidasynchttp.PlatformErrorException;

public class PlatformErrorWithOrigException extends PlatformErrorException {

    private static final long serialVersionUID = 6261209524716494285L;
    private Throwable mThrowable;

    public Throwable getThrowable() {
        return mThrowable;
    }

    public void setThrowable(Throwable throwable) {
        mThrowable = throwable;
    }
}
