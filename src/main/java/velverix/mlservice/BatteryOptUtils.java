package velverix.mlservice;

/**
 * Battery helpers of the activity service; VelverixHAR only creates it, and no member is used.
 */
public class BatteryOptUtils {
}
