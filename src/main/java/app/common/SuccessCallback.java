package app.common;

/** Receives the result of a request that succeeded. */
public interface SuccessCallback {
	void onSuccess(String result);
}
