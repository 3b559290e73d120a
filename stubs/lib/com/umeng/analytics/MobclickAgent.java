/*
 * Stand-in for the Umeng analytics service's MobclickAgent (com.umeng.analytics): the calls the
 * app makes; nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
