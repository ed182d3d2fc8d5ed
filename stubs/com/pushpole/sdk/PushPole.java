// Stand-in for the PushPole push notification SDK: registers nothing and contacts no server.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {

    public static void initialize(Context context, boolean showGooglePlayDialog) {
    }
}
