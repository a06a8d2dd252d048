package callbacks;

/** Listener type of GameActivity.adListener for ad results. */
public interface AdCallback {
}
