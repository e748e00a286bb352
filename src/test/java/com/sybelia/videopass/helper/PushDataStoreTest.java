package com.sybelia.videopass.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.sybelia.videopass.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDataStoreTest {

    @Test
    public void keepsThePushDataInPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        PushData data = new PushData();
        data.setNid(42);
        data.setType("video");

        PushDataStore.savePushData(context, data);
        PushData loaded = PushDataStore.loadPushData(context);

        assertEquals(42, loaded.getNid());
        assertEquals("video", loaded.getType());
    }
}
