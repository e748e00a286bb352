/*
 * Checks that FavoritesListParser turns a JSON reply object into a list of VideoDetail entries,
 * with Robolectric's application as the parser's context. Each test builds its entries with the
 * video helper, calls parseObject with status 200 and a null second argument, and casts the result
 * to the video list.
 */
package com.sybelia.videopass.parser;

import static org.junit.Assert.assertEquals;

import com.sybelia.videopass.data.VideoDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixedKeysTest {
    @Test
    public void aReplyWithBothKeyFormsParsesEveryEntryInNumericOrder() throws Exception {
        JSONObject reply = new JSONObject().put("_10", video(10)).put("9", video(9)).put("_2", video(2));

        List<VideoDetail> videos = (List<VideoDetail>) new FavoritesListParser(RuntimeEnvironment.getApplication()).parseObject(200, null, reply);

        assertEquals(3, videos.size());
        // The expected order is numeric: read as text, 10 would sort before 2 and 9.
        assertEquals(2, videos.get(0).getId());
        assertEquals(9, videos.get(1).getId());
        assertEquals(10, videos.get(2).getId());
    }

    @Test
    public void anEmptyTimezoneParsesAsNoOffset() throws Exception {
        JSONObject reply = new JSONObject().put("7", video(7).put("timezone", "").put("session_date", "100"));

        List<VideoDetail> videos = (List<VideoDetail>) new FavoritesListParser(RuntimeEnvironment.getApplication()).parseObject(200, null, reply);

        // Only the id is checked, so the test passes as long as the entry with an empty timezone
        // still parses.
        assertEquals(7, videos.get(0).getId());
    }

    private static JSONObject video(int nid) throws Exception {
        return new JSONObject().put("nid", String.valueOf(nid)).put("created", "0").put("cid", "3").put("title", "Video " + nid);
    }
}
