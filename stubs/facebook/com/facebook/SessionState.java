// Stand-in for the Facebook SDK (a sign-in service that can't be had here): a session's states.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has OPENING, OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED, which this stub
	 * lacks.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
