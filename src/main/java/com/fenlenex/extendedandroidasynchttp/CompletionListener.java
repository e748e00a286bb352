package com.fenlenex.extendedandroidasynchttp;

/**
 * Called on the main thread from the parse tasks' onPostExecute. After a successful parse, object
 * is always null; the result goes through ResultCallback instead.
 */
public interface CompletionListener
{
	/**
	 * Asynchronous HTTP calls and parsing completion callback.
	 * 
	 * @param completed
	 *            Specifies if the API call succeeded.
	 * @param error
	 *            Any error that may have caused the completion to fail.
	 * @param object
	 *            The object received from the server.
	 */
	void onComplete(boolean completed, Throwable error, Object object);
}
