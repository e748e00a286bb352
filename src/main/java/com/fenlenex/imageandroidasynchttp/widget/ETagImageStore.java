package com.fenlenex.imageandroidasynchttp.widget;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ETagImageStore {

	private final File cacheDir;
	private static ETagImageStore instance = null;

	private HashMap<String, String> etags = null;
	private HashMap<String, Long> timestamps = null;

	private ETagImageStore(Context context) {
		this.cacheDir = context.getCacheDir();
		this.etags = new HashMap<String, String>();
		this.timestamps = new HashMap<String, Long>();
		Log.i("ETagImageStore", "ETagImageStore.ETagImageStore()");
		for (File file : context.getCacheDir().listFiles()) {
			if (file.getName().startsWith("eTagImage")) {
				Log.i("ImageCache",
						"Rebuilding cache [" + file.getName() + "] up to date");
				Pattern regex = Pattern
						.compile("^.*\\{\\{(.*)\\}\\}_\\{\\{(.*)\\}\\}.*");
				Matcher matcher = regex.matcher(file.getName());
				matcher.find();
				etags.put(matcher.group(1), matcher.group(2));
			}
		}
	}

	/**
	 * Singleton instance getter
	 * 
	 * @param context
	 *            application context to retrieve application information from
	 * @return ETagImageStore instance corresponding to application
	 */
	public static ETagImageStore getInstance(Context context) {
		if (instance == null) {
			instance = new ETagImageStore(context);
		}
		return instance;
	}

	private String buildFilePath(String key, String etag) {
		return String.format("%s/eTagImage_{{%s}}_{{%s}}.dat", cacheDir, key,
				sanitizeKey(etag));
	}

	/**
	 * Etag store lookup by cache key
	 * 
	 * @param key
	 *            cache key whose etag value is wanted to be retrieved
	 * @return associated value to this key, null if no etag found
	 */
	private String lookupEtag(String key) {
		return etags.get(key);
	}

	// Strips slashes and dots so the key can be part of a file name
	private String sanitizeKey(String key) {
		if (key != null)
			return key.replaceAll("[/\\.]", "");
		return "";
	}

	/**
	 * Stores the given data as an cached image associated to a given key and
	 * etag
	 * 
	 * @param key
	 *            cache key to store the information to
	 * @param etag
	 *            associated etag value
	 * @param cacheData
	 *            raw byte data associated to the image
	 * @return the path of the cache file where the data has been stored
	 * @throws IOException
	 *             if it is not possible to cache data
	 */
	public String save(String key, String etag, byte[] cacheData)
			throws IOException {
		key = sanitizeKey(key);
		remove(key);
		String path = buildFilePath(key, etag);
		File file = new File(path);
		OutputStream stream = new FileOutputStream(file);
		stream.write(cacheData);
		stream.flush();
		stream.close();
		etags.put(key, etag);
		return path;
	}

	public void remove(String key) {
		key = sanitizeKey(key);
		if (lookupEtag(key) != null) {
			File old = new File(buildFilePath(key, lookupEtag(key)));
			old.delete();
			etags.remove(key);
		}
	}

	public void setTimestamp(String key, long timestamp) {
		key = sanitizeKey(key);
		timestamps.put(key, timestamp);
	}

	/** The path of the image cached for a key, or null when none is. */
	public String getPath(String key) {
		key = sanitizeKey(key);
		return lookupEtag(key) != null ? buildFilePath(key, lookupEtag(key)) : null;
	}

	public String getEtag(String key) {
		key = sanitizeKey(key);
		return lookupEtag(key);
	}

	public Long getTimestamp(String key) {
		key = sanitizeKey(key);
		return timestamps.get(key);
	}
}
