package velverix.activitysdk;

import java.util.Calendar;

/**
 * Time helpers shared by the service, the location handler and the data layer.
 */
public class helperwrapper {

	public static class helpers {

		/**
		 * Today's local midnight in epoch seconds: the day key of every dated table.
		 */
		public static long getCurrentDateEpoch() {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis() / 1000;
		}

		/**
		 * Now, in epoch seconds.
		 */
		public static long getCurrentTimestamp_Epoch() {
			return System.currentTimeMillis() / 1000;
		}
	}
}
