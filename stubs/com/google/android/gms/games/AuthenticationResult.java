// Stand-in for Google Play Games services: the answer of a sign-in check.
package com.google.android.gms.games;

public class AuthenticationResult {
	private final boolean authenticated;

	public AuthenticationResult(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}
}
