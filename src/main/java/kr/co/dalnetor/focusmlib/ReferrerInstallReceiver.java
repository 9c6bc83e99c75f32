/*
 * Handles the install-referrer broadcast by storing the referrer through FocusMUtil and then
 * reporting the install with the package name and the encrypted device id.
 */
package kr.co.dalnetor.focusmlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.valtarex.android.common.DeviceInfo;

/**
 * Receives the install referrer: saves it for FocusM.sendBankSignal and sends the install report.
 */
public class ReferrerInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // An intent without the extra stops here, so nothing is stored or reported; the receiver
        // test expects getReferrerData to stay null in that case.
        if (referrer == null) return;

        // Stored before the report is sent, so the saved referrer does not depend on how the
        // report call ends.
        FocusMUtil.saveReferrerData(context, referrer);
        FocusMReportComm.SendReferrerInstall(context, context.getPackageName(),
                DeviceInfo.getEncryptedDeviceID(context), referrer);
    }
}
