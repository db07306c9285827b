// Stand-in for the Facebook SDK (a sign-in service that can't be had here): SDK-wide settings.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	/**
	 * This stub only records the behavior and never logs, unlike the SDK.
	 */
	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}
