// Stand-in for Google Play Games services: checking and asking for sign-in both answer "not signed in".
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

	public Task<AuthenticationResult> isAuthenticated() {
		return Tasks.forResult(new AuthenticationResult(false));
	}

	public Task<AuthenticationResult> signIn() {
		return isAuthenticated();
	}
}
