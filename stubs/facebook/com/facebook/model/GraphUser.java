// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the signed-in user,
// as the stand-in's user file (stubs/facebook/users.json) gives it.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class that wraps JSON here; in the SDK, GraphUser is an interface.
 */
public class GraphUser {
	private final JSONObject user;

	public GraphUser(JSONObject user) {
		this.user = user;
	}

	public Object getProperty(String name) {
		return user.opt(name);
	}

	public String getId() {
		return user.optString("id");
	}

	public String getFirstName() {
		return user.optString("first_name");
	}

	public String getLastName() {
		return user.optString("last_name");
	}
}
