package velverix.context.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 * Handles the Broadcast message sent when the Geofence transition occurs.
 */

public class GeoFenceListener extends BroadcastReceiver
{
	/**
	 * Set on every onReceive and read by onHandleIntent to reach the local broadcast manager.
	 */
	private Context mContext = null;
	// Handle incoming transition events
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// save context
		mContext = context;
		
		// First check for errors
		if (!LocationClient.hasError(intent))
		{
			onHandleIntent(intent);
		}
	}

	private void onHandleIntent(Intent intent)
	{
		// Built with a category but never sent; only locationIntent below is broadcast.
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory("com.radar.crowdradar.CATEGORY_LOCATION_SERVICES");

		// First check for errors
		if (LocationClient.hasError(intent))
		{
			// Get the error code with a static method
			LocationClient.getErrorCode(intent);
		}
		else
		{
			/*
			 * Get the type of transition (entry or exit). Send current status without implementation as we do not have any specialization for enter/exit.
			 */

			int transitionType = LocationClient.getGeofenceTransition(intent);
			// Transitions other than enter and exit are dropped without any broadcast.
			if ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) || (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT))
			{
				List<Geofence> geofences = LocationClient.getTriggeringGeofences(intent);
				String[] geofenceIds = new String[geofences.size()];
				
				// Collects every triggering request id, though only the first is forwarded.
				for (int index = 0; index < geofences.size(); index++)
				{
					geofenceIds[index] = geofences.get(index).getRequestId();
				}
				
				Intent locationIntent = null;
				// Create an Intent to broadcast to the app
				switch(transitionType)
				{
					case Geofence.GEOFENCE_TRANSITION_ENTER:
						locationIntent= new Intent("geofence_enter_event");
						break;

					case Geofence.GEOFENCE_TRANSITION_EXIT:
						// Exit uses the same action as enter, so receivers cannot tell the two
						// apart from the action alone.
						locationIntent = new Intent("geofence_enter_event");
						break;
				}
				// The request ids are place type names shared by all fences of that type, so the
				// extra names a type, not one fence.
				locationIntent.putExtra("geofence_for_gid_event", geofenceIds[0]);

                // Local broadcast, so only receivers registered in this process see the event.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(locationIntent);
			}
        }
	}

}
