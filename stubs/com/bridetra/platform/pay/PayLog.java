// Stand-in for the Bridetra platform SDK's payment logger (PayLog): writes to the Android log.
package com.bridetra.platform.pay;

import android.util.Log;

public class PayLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
