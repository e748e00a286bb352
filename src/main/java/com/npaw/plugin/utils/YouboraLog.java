/*
 * Writes plugin messages to the Android log under the tag "PLUGIN_LOG", filtered by a static level
 * that starts at NONE, so nothing is written until the level changes.
 */
package com.npaw.plugin.utils;

import android.util.Log;

public class YouboraLog {
		
	private static YouboraLogLevel level = YouboraLogLevel.NONE;
	
	public static void logException(Exception e) {
		logError(Log.getStackTraceString(e));
	}
	
	public static void logError(String msg) {
		logWithLevel(msg, 0);
	}
	
	public static void logInfo(String msg) {
		logWithLevel(msg, 1);
	}
	
	public static void logDebug(String msg) {
		logWithLevel(msg, 2);
	}
	
	private static void logWithLevel(String msg, int logLevel) {
		if(msg != "" && level != YouboraLogLevel.NONE) {
			// Codes 0, 1 and 2 mean error, info and debug: errors pass at any level except NONE,
			// info passes at INFO or DEBUG, and debug passes only at DEBUG.
			switch(logLevel) {
			case 0:
				Log.e("PLUGIN_LOG", msg);
				break;
			case 1:
				if(level == YouboraLogLevel.INFO || level == YouboraLogLevel.DEBUG) {
					Log.i("PLUGIN_LOG", msg);
				}
				break;
			case 2:
				if(level == YouboraLogLevel.DEBUG) {
					Log.d("PLUGIN_LOG", msg);
				}
				break;
			}
		}
	}
	
	public enum YouboraLogLevel {
		DEBUG,
		INFO,
		ERROR,
		NONE
	}

}
