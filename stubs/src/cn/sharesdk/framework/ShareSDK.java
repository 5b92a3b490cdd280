/*
 * Stand-in for ShareSDK's entry class (a social sharing service, not served by any registry).
 * There is no SDK session to stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void stopSDK(Context context) {
    }
}
