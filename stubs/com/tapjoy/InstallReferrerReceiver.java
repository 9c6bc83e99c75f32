/*
 * Stand-in for Tapjoy's install-referrer receiver: Tapjoy's SDK is an ad service, not served and
 * not rebuilt here. It only logs the referrer it was given.
 */
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tapjoy", "install referrer " + intent.getStringExtra("referrer"));
    }
}
