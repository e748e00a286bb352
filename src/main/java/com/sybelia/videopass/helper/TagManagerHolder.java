/*
 * Keeps one Tag Manager ContainerHolder in a static field shared across the process; each call to
 * setContainerHolder replaces the previous one.
 */
package com.sybelia.videopass.helper;

import com.google.android.gms.tagmanager.ContainerHolder;

public class TagManagerHolder {

    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder containerHolder) {
        TagManagerHolder.containerHolder = containerHolder;
    }

}
