/*
 * Sends a broadcast carrying a text message so that any receiver registered for
 * DISPLAY_MESSAGE_ACTION can show it, reading the text from the EXTRA_MESSAGE extra. SERVER_URL is
 * built by appending a script name to MyApplication.baseURL.
 */
package com.melvomex.gss.utils;

import android.content.Context;
import android.content.Intent;

import com.melvomex.gss.MyApplication;

public final class CommonUtilities {

    // give your server registration url here
    public static final String SERVER_URL = MyApplication.baseURL
            + "register.php";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCM";

    public static final String DISPLAY_MESSAGE_ACTION = "com.buy2factory.buy2factory.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
