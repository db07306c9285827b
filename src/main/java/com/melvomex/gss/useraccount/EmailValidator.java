package com.melvomex.gss.useraccount;

import java.util.regex.Pattern;

/**
 * Checks an e-mail address by the pattern Signup uses.
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	public boolean validate(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
