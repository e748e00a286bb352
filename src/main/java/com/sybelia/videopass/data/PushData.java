/*
 * Serializable holder for a push message's integer id and type string; PushDataStore writes and
 * reads it whole through Java object serialization.
 */
package com.sybelia.videopass.data;

import java.io.Serializable;

public class PushData implements Serializable {

    private int mNid;
    private String mType;

    public PushData() {

    }

    public int getNid() {
        return this.mNid;
    }

    public void setNid(int nid) {
        this.mNid = nid;
    }

    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

}
