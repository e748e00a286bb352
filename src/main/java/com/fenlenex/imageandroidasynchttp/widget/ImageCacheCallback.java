package com.fenlenex.imageandroidasynchttp.widget;

/**
 * Clients' callback interface used to report whether image is already stored
 * into the cache
 * 
 */
interface ImageCacheCallback {
	/**
	 * Method executed when a image is successfully downloaded, parsed and
	 * stored into the cache
	 * 
	 * @param imagePath
	 *            resultant image cache file path
	 * @param key
	 *            cache key providing access to this downloaded image
	 * @param published
	 *            provides whether this image was already available by the
	 *            moment of call
	 */
	public void onSuccess(String imagePath, String key, boolean published);

	/**
	 * Method executed when an error has occurred requesting or parsing image
	 * from external source or storing on the cache
	 */
	public void onFailure();
}
