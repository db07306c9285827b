// Stand-in for the Facebook SDK (a sign-in service that can't be had here): what the SDK may log.
package com.facebook;

/**
 * Only one of the SDK's several logging behaviors is defined here.
 */
public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
