/*
 * Keeps FocusM's persisted state in the private "FocusM_Prefs" preferences and manages the daily
 * alarm. The stored values are a one-shot first-run flag, the first-run and last-send times as
 * DayTimeUtil strings, a report-enabled flag that defaults to true, and the referrer joined with
 * its save time by ";". startAlarm and stopAlarm find the alarm through a broadcast PendingIntent
 * to AliveSignalReceiver with request code 0. isMoreThen30Days and isSendSignalToday compare the
 * stored times with now, to decide when the alarm stops and when it next fires. Every write uses
 * commit, so it is on disk before the method returns.
 */
package kr.co.dalnetor.focusmlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.valtarex.android.common.DayTimeUtil;
import kr.valtarex.android.common.Util;

public class FocusMUtil {

	private static final String PREFS_NAME       = "FocusM_Prefs";
	private static final String PREFS_KEY_FIRST_TIME = "first_time";
	private static final String PREFS_KEY_IS_FIRST_TIME = "is_first";
	private static final String PREFS_KEY_LAST_TIME  = "last_time";
	private static final String PREFS_KEY_SEND_REPORT = "send_signal";
	/**
	 * Stored as "<referrer>;<save time>" by saveReferrerData and split apart by getReferrer and
	 * getReferrerDayDiff.
	 */
	private static final String PREFS_KEY_REFERRER = "referrer"; // referrer;저장시각


	// isFirstTime
	public static boolean isFirstTime(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // Returns true once and stores false at the same time, so a second call in the same run
	    // already returns false. A caller must act on the first result it gets.
	    boolean result = pref.getBoolean(PREFS_KEY_IS_FIRST_TIME, true);
	    if(result) {
	        SharedPreferences.Editor edit = pref.edit();
	        edit.putBoolean(PREFS_KEY_IS_FIRST_TIME, false);
	        edit.commit();
	    }

		return result;
	}

	// FirstTime
	public static void setFirstTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		// Only the first sendSignal writes this, and it starts the 30-day count in
		// isMoreThen30Days.
		editor.putString(PREFS_KEY_FIRST_TIME, DayTimeUtil.getDayTimeStringNow());
		editor.commit();
	}

	public static void clearFirstTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(PREFS_KEY_FIRST_TIME);
		editor.commit();
	}

	public static String getFirstTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return sharedPref.getString(PREFS_KEY_FIRST_TIME, null);
	}

	// LastTime
	public static void setLastSendTime(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PREFS_KEY_LAST_TIME, DayTimeUtil.getDayTimeStringNow());
		edit.commit();
	}

	public static String getLastSendTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return pref.getString(PREFS_KEY_LAST_TIME, null);
	}

	// 시그널을 오늘날짜에 보냈는지 확인
	public static boolean isSendSignalToday(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String last_time = getLastSendTime(context);
		// Nothing sent yet counts as not today, so startAlarm then fires its first alarm after one
		// minute.
		if(last_time == null) return false;

		Date last_signal_date = null;
		try {
			last_signal_date = DayTimeUtil.getDateFromString(last_time);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		if(last_signal_date != null) {
			// A difference of 0 days counts as already sent today.
			int diff = DayTimeUtil.getDiffDay(last_signal_date, new Date());
			if(diff == 0) return true;
		}

		return false;
	}

	// 알람
	private static long getNextRandomTimeInLong() {
		// Builds a time on the next calendar day, whose hour, minute, second and millisecond come
		// from Util.getRandomNumber. startAlarm turns it into a delay from now.
		Calendar calendar = Calendar.getInstance(Locale.KOREA);

		calendar.add(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY,  Util.getRandomNumber(2, 9));
		calendar.set(Calendar.MINUTE,       Util.getRandomNumber(0, 60));
		calendar.set(Calendar.SECOND,       Util.getRandomNumber(0, 60));
		calendar.set(Calendar.MILLISECOND,  Util.getRandomNumber(0, 1000));

		return calendar.getTimeInMillis();
	}

	public static boolean isMoreThen30Days(Context context) {

		// No stored first-run time falls through to true. A parse failure also falls through to
		// true. Example: first run 31 days ago gives a difference of 31, which is more than 30, so
		// the result is true.
		String first_date = getFirstTime(context);
		if(first_date != null) {
			try {
				if(DayTimeUtil.getDiffDay(first_date, DayTimeUtil.getDayTimeStringNow()) <= 30) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public static void startAlarm(Context context, boolean isTest) {

        Intent intent = new Intent(context, AliveSignalReceiver.class);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("is_test",isTest);

		// FLAG_NO_CREATE returns the existing PendingIntent or null. PendingIntent matching
		// ignores extras, so an alarm that is already registered is left untouched, including its
		// old is_test value.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if(sender==null){
            sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 오늘 이미 보냈으면 다음날 랜덤 시각, 아니면 1분후에 시작, 그후 1일마다 알람
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                    + (FocusMUtil.isSendSignalToday(context)?(getNextRandomTimeInLong()- DayTimeUtil.getDayTimeLongNow()):(1*60*1000))
                    , AlarmManager.INTERVAL_DAY, sender);
        }
	}

	public static void stopAlarm(Context context) {

		Intent intent = new Intent(context, AliveSignalReceiver.class);
        intent.putExtra("package_name", context.getPackageName());
        // Matching ignores extras, so this finds the startAlarm intent whatever its is_test value.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if(sender != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
            // Drops the PendingIntent too, or startAlarm's FLAG_NO_CREATE lookup would still find it
            // and never register the alarm again.
            sender.cancel();
        }
	}

    // 시그널 보내지 않음
    public static void setSendReportInvalidate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Nothing in this code sets the flag back to true, so reports stay off once this runs.
        edit.putBoolean(PREFS_KEY_SEND_REPORT, false);
        edit.commit();
    }

    // 보고서를 보낼 수 있는지 없는지 수행
    public static boolean isSendReportValid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFS_KEY_SEND_REPORT, true);
    }

    //referrer broadcastReceiver 에서 받은 내용 저장하고 일수 세기위해
    public static void saveReferrerData(Context context, String referrer){
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Example: referrer "abc" is stored as "abc;<now>". getReferrer later returns the text up
        // to the first ';'.
        String str = referrer +  ";" + DayTimeUtil.getDayTimeStringNow();
        edit.putString(PREFS_KEY_REFERRER, str);
        edit.commit();
    }

    public static String getReferrerData(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREFS_KEY_REFERRER, null);
    }

    public static String getReferrer(String data){
        String referrer = null;
        if(data == null) return null;
        // split drops trailing empty strings, so data such as ";" yields an empty array, which the
        // next check catches.
        String[] splits = data.split(";");

        if(splits.length==0 || splits==null) return null ;
        referrer = splits[0];

        return referrer;
    }

    public static int getReferrerDayDiff(String data){
        int dayDiff = -1;
        if(data == null) return dayDiff;
        String[] splits = data.split(";");
        if(splits.length==0 || splits==null) return dayDiff;

        try {
            // If the stored data has no ';', splits[1] throws. The exception is caught and the
            // result stays -1. Example: saved 2 days ago gives 2.
            dayDiff = DayTimeUtil.getDiffDay(splits[1], DayTimeUtil.getDayTimeStringNow());
        } catch (Exception e){
            dayDiff = -1;
            e.printStackTrace();
        }
        return dayDiff;
    }
}
