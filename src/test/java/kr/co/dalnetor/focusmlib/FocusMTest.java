package kr.co.dalnetor.focusmlib;

import static com.zenrazo.spacemarble.HttpStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.zenrazo.spacemarble.HttpStandIn;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kr.valtarex.android.common.DeviceAdid;
import kr.valtarex.android.common.DeviceInfo;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FocusMTest {
    /**
     * enqueue supplies the canned answer for the next request, and take hands back what the code
     * under test actually sent.
     */
    @Rule public HttpStandIn standIn = new HttpStandIn();

    private Application context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Static flags outlive a single test, so they are reset here; otherwise a later test could
        // skip the adid wait or hit the wrong host.
        DeviceAdid.isInitializedAdId = false;
        FocusM.isTest = false;
    }

    /**
     * Takes the next recorded request, checks that it was a POST to exactly this URL, and parses
     * its body as JSON, so a non-JSON body fails the test.
     */
    private JSONObject signal(String url) throws Exception {
        RecordedRequest request = standIn.take();
        assertEquals("POST " + url, request.getMethod() + " " + HttpStandIn.url(request));
        return new JSONObject(request.getBody().readUtf8());
    }

    /**
     * Scheduling happens only after the asynchronous answer arrives, so this polls first; peek
     * leaves the alarm in place for later checks.
     */
    private ShadowAlarmManager.ScheduledAlarm waitForAlarm() throws InterruptedException {
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        return alarms.peekNextScheduledAlarm();
    }

    /**
     * Backdates first_time by ago milliseconds in the same pattern as sendtime; for example, 31 *
     * INTERVAL_DAY stores a moment 31 days before now.
     */
    private static void setFirstTime(Context context, long ago) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(System.currentTimeMillis() - ago));
        context.getSharedPreferences("FocusM_Prefs", Context.MODE_PRIVATE).edit().putString("first_time", time).commit();
    }

    @Test
    public void sendSignalPostsFirstThenLaterSignalsAndTheAnswerDrivesTheDailyAlarm() throws Exception {
        FocusM.InitFocusm(context);
        // Waits for the adid lookup so c_adid and p_adid are filled; without Google Play in
        // Robolectric, both read __no_google_play.
        waitFor(() -> DeviceAdid.isInitializedAdId);

        // Status 1 keeps reporting alive, which is what leads to the alarm checked below.
        standIn.enqueue("{\"status\":1}");
        FocusM.sendSignal(context);
        JSONObject first = signal("https://ad.signalhub.example/service/eventDay.php");
        assertEquals("com.zenrazo.spacemarble", first.getString("package"));
        assertEquals(1, first.getInt("flag"));
        assertEquals(0, first.getInt("step"));
        assertEquals(DeviceInfo.getEncryptedDeviceID(context), first.getString("udid"));
        assertEquals(64, first.getString("udid").length());
        assertEquals("robolectric", first.getString("model"));
        assertEquals(35, first.getInt("version"));
        assertEquals("__no_google_play", first.getString("c_adid"));
        assertEquals("__no_google_play", first.getString("p_adid"));
        assertTrue(first.getString("sendtime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The alarm repeats once a day on elapsed realtime, and its pending intent targets
        // AliveSignalReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AliveSignalReceiver.class.getName(), fired.getComponent().getClassName());

        // Status 0 on a later signal, here flag 2 with step 5, must remove the daily alarm.
        standIn.enqueue("{\"status\":0}");
        FocusM.isTest = true;
        FocusM.sendSignal(context, 5);
        JSONObject later = signal("https://workad.signalhub.example/service/eventDay.php");
        assertEquals(2, later.getInt("flag"));
        assertEquals(5, later.getInt("step"));
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());

        // Once reporting is invalidated, sendSignal only logs the stop message and posts nothing.
        FocusMUtil.setSendReportInvalidate(context);
        FocusM.sendSignal(context);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FocusM");
        assertEquals("Send Report is Stopped", logs.get(logs.size() - 1).msg);
        standIn.assertNothingSent();
    }

    @Test
    public void signalsStartedTogetherEachSendTheirOwnContextAndStep() throws Exception {
        // Overrides only the package name, so the two concurrent sends can be told apart in the
        // request bodies.
        Context other = new ContextWrapper(context) {
            @Override public String getPackageName() {
                return "com.example.other";
            }
        };
        standIn.enqueue("{\"status\":0}");
        standIn.enqueue("{\"status\":0}");
        FocusM.sendSignal(context, 1);
        FocusM.sendSignal(other, 2);
        // A set is used because the two requests may arrive in either order.
        Set<String> sent = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject signal = signal("https://ad.signalhub.example/service/eventDay.php");
            sent.add(signal.getString("package") + " " + signal.getInt("step"));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.zenrazo.spacemarble 1", "com.example.other 2")), sent);
    }

    @Test
    public void aliveAlarmSendsFlagThreeAndAFailedAnswerStopsReports() throws Exception {
        FocusMUtil.setFirstTime(context);
        // With first_time stored, the boot broadcast schedules the alarm. The extra is read with a
        // default of true, so a missing extra would fail the check.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm boot = waitForAlarm();
        assertFalse(shadowOf(boot.operation).getSavedIntent().getBooleanExtra("is_test", true));
        // Clears the boot alarm so the next waitForAlarm sees only the test-mode alarm.
        FocusMUtil.stopAlarm(context);

        FocusMUtil.startAlarm(context, true);
        ShadowAlarmManager.ScheduledAlarm alarm = waitForAlarm();
        standIn.enqueue("{\"status\":0}");
        // Firing the pending intent and idling the main looper runs the receiver, which records
        // the last send time and posts a flag 3 signal.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FocusMUtil.getLastSendTime(context));
        JSONObject alive = signal("https://workad.signalhub.example/service/eventDay.php");
        assertEquals(3, alive.getInt("flag"));
        assertEquals("__no_google_play", alive.getString("c_adid"));

        // The status 0 answer marks reporting invalid and clears the alarm.
        waitFor(() -> !FocusMUtil.isSendReportValid(context));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aliveAlarmStopsItselfAfterThirtyDaysOrWithoutAFirstSignal() throws Exception {
        long day = AlarmManager.INTERVAL_DAY;
        setFirstTime(context, 30 * day);
        // Exactly 30 days does not count as more than 30 days; the boundary sits above it.
        assertFalse(FocusMUtil.isMoreThen30Days(context));

        setFirstTime(context, 31 * day);
        FocusMUtil.startAlarm(context, false);
        Intent fired = shadowOf(waitForAlarm().operation).getSavedIntent();
        // At 31 days the receiver cancels the alarm without sending or recording a send time.
        new AliveSignalReceiver().onReceive(context, fired);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(FocusMUtil.getLastSendTime(context));

        // With no first_time stored, the receiver also cancels the alarm and sends nothing; the
        // same fired intent is reused.
        FocusMUtil.clearFirstTime(context);
        FocusMUtil.startAlarm(context, false);
        waitForAlarm();
        new AliveSignalReceiver().onReceive(context, fired);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        standIn.assertNothingSent();
    }
}
