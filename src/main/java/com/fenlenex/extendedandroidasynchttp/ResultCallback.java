package com.fenlenex.extendedandroidasynchttp;

/**
 * Interface used to retrieve a parsed server response.
 * 
 */
public interface ResultCallback
{
	/**
	 * Retrieves a server response parsed and packaged into an object.
	 * 
	 * @param object
	 *            Parsed and packaged result.
	 */
	void onResult(Object object);
}
