/*
 * Offers five static methods, one per log level, each taking a tag and a message. Callers still
 * build both argument strings before each call.
 */
package com.sybelia.videopass;

/** Logger whose calls are all ignored. */
public final class TagLogger {
	
	public static void logDebug(String tag, String message){
	}
	
	public static void logInfo(String tag, String message){
	}
	
	public static void logWarning(String tag, String message){
	}
	
	public static void logError(String tag, String message){
	}
	
	public static void logVerbose(String tag, String message){
	}
}
