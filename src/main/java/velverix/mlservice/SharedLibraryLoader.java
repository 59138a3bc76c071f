package velverix.mlservice;

import android.content.Context;

import util.logger.Log;

/**
 * Loads the service's native libraries. The classifier library (ContextSDK) and its runtime are
 * device-side parts; where one is missing this is logged and the service goes on with its sensor
 * not running.
 */
public class SharedLibraryLoader {

	private static final String TAG = "SharedLibraryLoader";

	public static void loadLibrary(String name, Context ctx) {
		try {
			System.loadLibrary(name);
		} catch (UnsatisfiedLinkError e) {
			Log.info(TAG, "native library " + name + " not loaded : " + e.getMessage());
		}
	}
}
