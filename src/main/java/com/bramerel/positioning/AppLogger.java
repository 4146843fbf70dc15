/*
 * Static logging helpers that tag each message with a source name and the calling thread. Under
 * JUnit 5 the message goes to standard output with a level prefix. Otherwise it goes to the shared
 * LogManager.logger builder, and it is dropped while that builder is null. getDataDirPath builds a
 * fixed path under the app's internal files directory.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class AppLogger {

	public static final String getDataDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath()
				+ "/bramerel/3.1.0";
	}

	/**
	 * Checks whether the context class loader can load the JUnit 5 Test annotation class; a null
	 * loader or a missing class gives false.
	 */
	public static final boolean isTestEnvironment() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				if (loader.loadClass("org.junit.jupiter.api.Test") != null) {
					return true;
				}
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	public static final void logWarning(String msg, String src) {
		if (isTestEnvironment()) {
			System.out.println("[EXT-WARNING][" + src + "] " + msg);
			return;
		}
		// Read once into a local so that the null check and the call see the same value.
		com.elvishew.xlog.Logger.Builder logger = LogManager.logger;
		if (logger == null) {
			return;
		}
		String threadName = Thread.currentThread().getName();
		logger.tag(src).w("[" + threadName + "]" + msg);
	}

	public static final void logError(String msg, String src) {
		if (isTestEnvironment()) {
			System.out.println("[EXT-ERROR][" + src + "] " + msg);
			return;
		}
		com.elvishew.xlog.Logger.Builder logger = LogManager.logger;
		if (logger == null) {
			return;
		}
		String threadName = Thread.currentThread().getName();
		logger.tag(src).e("[" + threadName + "]" + msg);
	}

	public static final void logInfo(String msg, String src) {
		if (isTestEnvironment()) {
			System.out.println("[EXT-INFO][" + src + "] " + msg);
			return;
		}
		com.elvishew.xlog.Logger.Builder logger = LogManager.logger;
		if (logger == null) {
			return;
		}
		String threadName = Thread.currentThread().getName();
		logger.tag(src).i("[" + threadName + "]" + msg);
	}

	public static final void logDebug(String msg, String src) {
		if (isTestEnvironment()) {
			System.out.println("[EXT-DEBUG][" + src + "] " + msg);
			return;
		}
		com.elvishew.xlog.Logger.Builder logger = LogManager.logger;
		if (logger == null) {
			return;
		}
		String threadName = Thread.currentThread().getName();
		logger.tag(src).d("[" + threadName + "]" + msg);
	}

}
