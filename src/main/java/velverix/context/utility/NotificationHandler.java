/*
 * Posts a status-bar notification with a title and an expandable big-text body. The small icon
 * comes from an app drawable named appicon, then from the Urban Airship app icon, then from a
 * fixed framework drawable. Tapping the notification dismisses it and sends a broadcast to the
 * inner receiver.
 */
package velverix.context.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.UAirship;

public class NotificationHandler {
    int mIdUserLogNotify =1;
    public void notifyUser(
            Context mContext,
            String contentType,
            String contentText,
            String contentTitle,
            int id){

        int resourceID = 0;
        try{
            resourceID = mContext.getResources().getIdentifier("appicon", "drawable", mContext.getApplicationInfo().packageName);
        }
        catch(Exception ex){
            ex.printStackTrace();
            resourceID = 0;
        }
        // getIdentifier yields 0 when no drawable named appicon exists, and the catch also leaves
        // 0, so both cases fall through to the next icon source.
        if(resourceID<=0){
            try{
                resourceID = UAirship.getAppIcon();
            }
            catch(Exception ex){
                // built-in framework drawable used as a last resort
                resourceID = 17301505;
                ex.printStackTrace();
            }
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(resourceID)
                        .setContentTitle(contentTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setContentText(contentText)
                        .setAutoCancel(true);

        Intent intent = new Intent(mContext, NotificationReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before this
        // one is created.
        PendingIntent pi = PendingIntent.getBroadcast(mContext,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager =
                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed notification id 0, each call replaces the notification shown by the
        // previous call instead of adding another.
        mNotificationManager.notify(0, mBuilder.build());

    }

    class NotificationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
