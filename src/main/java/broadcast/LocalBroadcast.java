/*
 * Each getInstance call builds a new wrapper, but every wrapper forwards to the one manager that
 * LocalBroadcastManager.getInstance keeps per application. A receiver registered through one
 * wrapper can therefore be unregistered through another, and broadcasts never leave the process.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** In-process broadcasts, over androidx LocalBroadcastManager. */
public class LocalBroadcast {
	private final LocalBroadcastManager manager;

	private LocalBroadcast(Context context) {
		manager = LocalBroadcastManager.getInstance(context);
	}

	public static LocalBroadcast getInstance(Context context) {
		return new LocalBroadcast(context);
	}

	public void register(BroadcastReceiver receiver, IntentFilter filter) {
		manager.registerReceiver(receiver, filter);
	}

	public void unregister(BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}
}
