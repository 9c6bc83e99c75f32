/*
 * Forwards each install-referrer broadcast to two library receivers in turn, Tapjoy's and then
 * FocusM's, with the same context and intent. Both calls share one try block, so an exception from
 * the first skips the second and is only logged.
 */
package com.zenrazo.spacemarble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tapjoy.InstallReferrerReceiver;

import kr.co.dalnetor.focusmlib.ReferrerInstallReceiver;

public class PassInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            InstallReferrerReceiver receiver = new InstallReferrerReceiver();
            receiver.onReceive(context, intent);

            ReferrerInstallReceiver focusMReceiver = new ReferrerInstallReceiver();
            focusMReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.d("InstallReferrerReceiver", "InstallReferrerReceiver exception " + e.getMessage());
            e.printStackTrace();
        }
    }
}
