package util.logger;

/**
 * The SDK's logger: hands each message on to android.util.Log at info level.
 */
public class Log {

	public static void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
