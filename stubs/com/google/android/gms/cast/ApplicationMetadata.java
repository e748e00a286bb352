// Stand-in for Play services' cast ApplicationMetadata: the receiver application's id.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String applicationId;

    public ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
