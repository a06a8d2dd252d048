// Stand-in for the Play Install Referrer library (Google's repository, not served here): there is no
// Play Store on this machine to remember which link the friend followed, so the system property
// "install.referrer" stands for the referrer string the store would hand over (for example
// "senderid=abc&themeid=5", the decoded referrer of an invite link). With it, the connection answers
// OK and getInstallReferrer() returns that string; without it, the connection ends as not supported.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
	public static final String REFERRER_PROPERTY = "install.referrer";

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
		listener.onInstallReferrerSetupFinished(System.getProperty(REFERRER_PROPERTY) != null
				? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
	}

	public ReferrerDetails getInstallReferrer() {
		String referrer = System.getProperty(REFERRER_PROPERTY);
		if (referrer == null)
			throw new IllegalStateException("not connected");
		return new ReferrerDetails(referrer);
	}

	public void endConnection() {
	}
}
