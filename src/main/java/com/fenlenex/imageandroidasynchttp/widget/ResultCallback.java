package com.fenlenex.imageandroidasynchttp.widget;

/**
 * Interface used to report unspecific task results to any listener
 */
interface ResultCallback {
	/**
	 * Method called in case of success or failure on the given task
	 * 
	 * @param success
	 *            whether task finished correctly or an error has occurred
	 * @param path
	 *            path provided as result of success execution in case any
	 * @param error
	 *            error provided as result of failure execution in case any
	 */
	public void onResult(boolean success, String path, Throwable error);
}
