/*
 * Checks three helpers against shared preferences and shadowed system services: adid rotation,
 * device ID fallback and calendar-day differences.
 */
package kr.valtarex.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private void storeCurrentAdid(String adid) {
        context.getSharedPreferences("focusm_partner", Context.MODE_PRIVATE).edit().putString("curr_adid", adid).commit();
    }

    @Test
    public void adidRotationReturnsThePreviousIdOnceAfterAChange() {
        // With no stored adid, both slots hold the error marker.
        assertArrayEquals(new String[] {"__error_google_play", "__error_google_play"}, DeviceAdid.getAdid(context));

        // The array is [current, previous]: A gives {A, A}; a switch to B gives {B, A} once, then
        // {B, B}, because the previous value catches up after one read.
        storeCurrentAdid("A");
        assertArrayEquals(new String[] {"A", "A"}, DeviceAdid.getAdid(context));
        storeCurrentAdid("B");
        assertArrayEquals(new String[] {"B", "A"}, DeviceAdid.getAdid(context));
        assertArrayEquals(new String[] {"B", "B"}, DeviceAdid.getAdid(context));
    }

    @Test
    public void deviceIdFallsBackFromTelephonyToWifiMacToEmpdevice() {
        // The permission is granted so the telephony ID is read first; when it is null the Wi-Fi
        // MAC is used, and when that is null too, the fixed empdevice.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceInfo.getDeviceID(context));

        shadowOf(telephony).setDeviceId(null);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("11:22:33:44:55:66");
        assertEquals("11:22:33:44:55:66", DeviceInfo.getDeviceID(context));

        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        assertEquals("empdevice", DeviceInfo.getDeviceID(context));
        // Encrypting the fallback ID gives a fixed 64-character hex string, so the result is
        // repeatable.
        assertEquals("09260ba170f1a0abf342a3a8f3b8a9d0c53fe79c390f5850e5040c0466bbe8f4",
                DeviceInfo.getEncryptedDeviceID(context));
    }

    @Test
    public void diffDayCountsCalendarDaysAcrossMonths() throws Exception {
        // Only calendar dates count: Jan 30 23:00 to Feb 2 01:00 is 26 hours but 3 days. Reversed
        // arguments still give a positive 31 (Nov 16 to Dec 17), and any two times on the same
        // date give 0.
        assertEquals(3, DayTimeUtil.getDiffDay("2026-01-30 23:00:00", "2026-02-02 01:00:00"));
        assertEquals(31, DayTimeUtil.getDiffDay("2026-12-17 09:00:00", "2026-11-16 10:00:00"));
        assertEquals(0, DayTimeUtil.getDiffDay("2026-12-17 00:00:01", "2026-12-17 23:59:59"));
    }
}
