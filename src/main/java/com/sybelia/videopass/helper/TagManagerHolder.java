package com.sybelia.videopass.helper;

public class TagManagerHolder {

    private static com.google.android.gms.tagmanager.b tagManager;

    /**
     * Each call replaces the single process-wide instance; null is stored as given.
     */
    public static void setTagManager(com.google.android.gms.tagmanager.b tagManager) {
        TagManagerHolder.tagManager = tagManager;
    }

}
