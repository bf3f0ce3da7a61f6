/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Settings: process-wide SDK settings,
 * here only the enabled logging behaviours.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			loggingBehaviors.add(behavior);
		}
	}

	static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		synchronized (loggingBehaviors) {
			return loggingBehaviors.contains(behavior);
		}
	}
}
