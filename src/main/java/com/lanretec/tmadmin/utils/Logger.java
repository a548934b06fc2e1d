/*
 * Thin wrappers over android.util.Log. The string overloads log the text at debug, warning or info
 * level. The exception overloads log the full stack trace from exceptionToString at debug,
 * warning, info or error level. Error has only the exception form.
 */
package com.lanretec.tmadmin.utils;

import android.util.Log;

/**
 * the class is used to- to handle logging functionality
 */

public class Logger {

	public static void debug(String logTag, String logString){
		Log.d(logTag, logString);
	}

	public static void warning(String logTag, String logString){
		Log.w(logTag, logString);
	}

	public static void info(String logTag, String logString){
		Log.i(logTag, logString);
	}

	public static void debug(String logTag, Exception exception){
		Log.d(logTag, exceptionToString(exception));
	}

	public static void error(String logTag, Exception exception){
		Log.e(logTag, exceptionToString(exception));
	}

	public static void warning(String logTag, Exception exception){
		Log.w(logTag, exceptionToString(exception));
	}

	public static void info(String logTag, Exception exception){
		Log.i(logTag, exceptionToString(exception));
	}

	private static String exceptionToString(Exception exception){
		return Log.getStackTraceString(exception);
	}
}
