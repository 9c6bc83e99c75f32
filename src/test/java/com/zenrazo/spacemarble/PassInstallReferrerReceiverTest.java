/*
 * Robolectric tests sending the install-referrer broadcast to the app and checking the saved
 * referrer, the install report over HTTPS, and the bank signal that FocusM.sendBankSignal sends
 * from the saved referrer's age.
 */
package com.zenrazo.spacemarble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.dalnetor.focusmlib.FocusM;
import kr.co.dalnetor.focusmlib.FocusMUtil;
import kr.valtarex.android.common.DeviceInfo;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PassInstallReferrerReceiverTest {
    /**
     * Milliseconds in one day, used to backdate the saved referrer.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule public HttpStandIn standIn = new HttpStandIn();

    private final Application context = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        context.sendBroadcast(intent.setAction("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sent() throws InterruptedException {
        RecordedRequest request = standIn.take();
        return request.getMethod() + " " + HttpStandIn.url(request);
    }

    private void savedDaysAgo(long days) {
        // Writes the stored form the code reads: the referrer, a semicolon, and a Korea-locale
        // timestamp the given number of days back.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(System.currentTimeMillis() - days * DAY));
        context.getSharedPreferences("FocusM_Prefs", Context.MODE_PRIVATE).edit().putString("referrer", "ref;" + time).commit();
    }

    @Test
    public void installReferrerReachesBothReceiversAndTheBankReportFollows() throws Exception {
        standIn.enqueue("ok");
        deliver(new Intent().putExtra("referrer", "utm_source=shop&utm_term=a b"));
        // The Tapjoy-tagged log shows a second receiver also got the same broadcast.
        assertEquals("install referrer utm_source=shop&utm_term=a b", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
        assertEquals("utm_source=shop&utm_term=a b", FocusMUtil.getReferrer(FocusMUtil.getReferrerData(context)));
        // The install report carries the encrypted device id, the package and the URL-encoded
        // referrer, with the space sent as %20.
        assertEquals("GET https://ad.signalhub.example/service/freeRun.php?puid=" + DeviceInfo.getEncryptedDeviceID(context)
                + "&pkg=com.zenrazo.spacemarble&key=utm_source%3Dshop%26utm_term%3Da%20b", sent());

        standIn.enqueue("ok");
        FocusM.sendBankSignal(context);
        // day=0 because the referrer was saved moments ago.
        assertEquals("GET https://ad.signalhub.example/service/dailyRun.php?key=utm_source%3Dshop%26utm_term%3Da%20b&day=0", sent());
    }

    @Test
    public void nothingIsSavedOrSentWithoutAReferrerOrAfterSevenDays() throws Exception {
        deliver(new Intent());
        assertNull(FocusMUtil.getReferrerData(context));
        FocusM.sendBankSignal(context);
        // Waits half a second and expects no request, since no referrer was saved.
        standIn.assertNothingSent();

        // At 8 days nothing is sent, while at 7 days the signal still goes out with day=7, so the
        // cutoff lies between them.
        savedDaysAgo(8);
        FocusM.sendBankSignal(context);
        standIn.assertNothingSent();

        savedDaysAgo(7);
        standIn.enqueue("ok");
        FocusM.sendBankSignal(context);
        assertEquals("GET https://ad.signalhub.example/service/dailyRun.php?key=ref&day=7", sent());
    }
}
