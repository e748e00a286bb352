package com.sybelia.videopass.helper;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sybelia.videopass.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataStoreTest {

    @Test
    public void aSavedNullClearsTheStoredPush() {
        Context context = RuntimeEnvironment.getApplication();
        PushData data = new PushData();
        data.setNid(42);
        data.setType("video");
        PushDataStore.savePushData(context, data);

        // What MainActivity does once it has opened the pushed video, so that no later start replays it.
        PushDataStore.savePushData(context, null);

        assertNull(PushDataStore.loadPushData(context));
    }
}
