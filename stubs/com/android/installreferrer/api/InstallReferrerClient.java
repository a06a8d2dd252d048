// Stand-in for the Play Install Referrer library (Google's repository, not served here): there is no
// Play Store on this machine to ask, so a connection always ends as not supported.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {

	public static final class InstallReferrerResponse {
		public static final int OK = 0;
		public static final int FEATURE_NOT_SUPPORTED = 2;
	}

	public static final class Builder {
		public InstallReferrerClient build() {
			return new InstallReferrerClient();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(InstallReferrerStateListener listener) {
		listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
	}

	public ReferrerDetails getInstallReferrer() {
		throw new IllegalStateException("not connected");
	}

	public void endConnection() {
	}
}
