/*
 * Stand-in for the push SDK (not rebuilt here): only the member NotificationHandler calls. No
 * airship is taken off in this SDK, so it answers as an SDK that was not taken off does.
 */
package com.urbanairship;

public class UAirship {

    public static int getAppIcon() {
        throw new IllegalStateException("UAirship was not taken off");
    }
}
