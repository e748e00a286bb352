/*
 * Saves a single PushData in the private shared preferences file PUSH_DATA under the key
 * PUSH_DATA_EDITOR. It Java-serializes the object, stores the bytes as a Base64 string, and
 * reverses those steps to load it. Each save overwrites the previous value, so only the latest
 * push is kept.
 */
package com.sybelia.videopass.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sybelia.videopass.data.PushData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PushDataStore {

    public static PushData loadPushData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PUSH_DATA", Context.MODE_PRIVATE);
        try {
            // Any IOException or ClassNotFoundException from decoding or reading is printed and
            // turned into a null result, so callers must handle null.
            PushData lastPushData = (PushData) deserialize(preferences.getString("PUSH_DATA_EDITOR", ""));
            return lastPushData;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        }

        return null;
    }

    public static void savePushData(Context context, PushData data) {
        SharedPreferences preferences = context.getSharedPreferences("PUSH_DATA",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // If serialization fails, the key is left untouched while apply still runs, so the
        // previously saved push stays in place; apply writes asynchronously.
        try {
            String encoded = serialize(data);
            editor.putString("PUSH_DATA_EDITOR", encoded);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        editor.apply();
    }


    private static Object deserialize(String encoded) throws IOException, ClassNotFoundException {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    private static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();
        // Flag 0 is Base64.DEFAULT, matching the decode flag in deserialize, and the encoded
        // output is ASCII, so the String conversion keeps it intact.
        return new String(Base64.encode(baos.toByteArray(), 0));
    }
}
