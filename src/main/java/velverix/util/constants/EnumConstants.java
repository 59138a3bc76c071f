package velverix.util.constants;

/**
 * Type names shared by the sensing service, the location handler, the rule engine and the query
 * API. Each constant's toString() is its name, and that string is what is stored and compared.
 */
public class EnumConstants {

	public static class ActivityEnum {
		/**
		 * The six sensed activities keep this order, one filter slot per ordinal; the undefined
		 * activity comes last and has value 0, the value an unknown activity name maps to.
		 */
		public enum ActivityTypeInt {
			StandingActivity(1), WalkingActivity(2), RunningActivity(3), SittingActivity(4),
			SleepingActivity(5), VehicleActivity(6), UndefinedActvity(0);

			private final int activityValue;

			ActivityTypeInt(int val) {
				this.activityValue = val;
			}

			public int getActivityValue() {
				return this.activityValue;
			}
		}
	}

	public static class VotingEnum {
		public enum VotingTypeString {
			GENDER, HEIGHT, WEIGHT, ACTIVITY, LOCATION, TIME, STEPCOUNT;

			/**
			 * Gender, height and weight: the rows a full demographics cache holds.
			 */
			public static int getDemographicsCount() {
				return 3;
			}
		}
	}

	public static class LocationEnum {
		public enum LocationTypeString {
			HOME, OFFICE, OTHER, TRANSPORT, GEOHOME, GEOOFFICE
		}
	}

	public static class GenderEnum {
		public enum GenderTypeString {
			MALE, FEMALE
		}

		public enum GenderSourceTypeString {
			GENDERACCEL
		}
	}

	public static class HeightEnum {
		public enum HeightTypeString {
			SHORT, MEDIUM, TALL
		}

		public enum HeightSourceTypeString {
			HEIGHTACCEL
		}
	}

	public static class WeightEnum {
		public enum WeightTypeString {
			LIGHT, MEDIUM, HEAVY
		}

		public enum WeightSourceTypeString {
			WEIGHTACCEL
		}
	}

	public static class PlacesAccuracyEnum {
		public enum PlacesAccuracyLevel {
			EAccuracyLow, EAccuracyMedium, EAccuracyHigh;

			/**
			 * The stored preference counts from 1 (low); 0, unset, and any other value give no
			 * level (null).
			 */
			public static PlacesAccuracyLevel setValue(int val) {
				if (val < 1 || val > values().length)
					return null;
				return values()[val - 1];
			}
		}
	}

	public static class VelverixHARRunReasonEnum {
		/**
		 * Why sensing was started: by a rule that needs it, by the Api service's start, or by an
		 * alarm that wakes tracking again.
		 */
		public enum VelverixHARRunReasonTypeString {
			RULEBASED, APISTART, ALARMWAKEUP
		}
	}
}
