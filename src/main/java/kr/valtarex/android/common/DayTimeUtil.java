package kr.valtarex.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 현재 시간 데이터에 대한 공통 모듈.
 */
public class DayTimeUtil {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 현재 시간을 로컬 시간
     * @return 현재시간 - "yyyy-MM-dd HH:mm:ss" formatting - KOREA LOCALE TIME
     */
    public static String getDayTimeStringNow(){
        // The locale only sets the text symbols. The time zone is the device default, as in every
        // formatter in this class.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        return formatter.format(Calendar.getInstance().getTime());
    }

    /**
     * 현재 시간을 로컬 시간
     * @return 현재시간 - Date 로 변환가능한 long 시간 - KOREA LOCALE TIME
     */
    public static long getDayTimeLongNow(){
        // Epoch milliseconds do not depend on locale or time zone.
        return Calendar.getInstance(Locale.KOREA).getTimeInMillis();
    }

    /**
     * 두 날짜 사이의 차이(일수)를 계산.
     * @param begin 시작(작은) 날짜
     * @param last 종료(큰) 날짜
     * @return d-day.
     */
    public static int getDiffDay(java.util.Date begin, java.util.Date last) {
        Calendar tc1 = Calendar.getInstance();
        tc1.setTime(begin);
        Calendar tc2 = Calendar.getInstance();
        tc2.setTime(last);
        // Whole calendar days in the device's time zone: two times on the same date give 0, and
        // Jan 30 vs Feb 2 gives 3. Argument order does not matter because of abs.
        long day1 = (tc1.getTimeInMillis() + tc1.get(Calendar.ZONE_OFFSET) + tc1.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        long day2 = (tc2.getTimeInMillis() + tc2.get(Calendar.ZONE_OFFSET) + tc2.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        return  (int) Math.abs(day1 - day2);
    }

    /**
     * 날짜 데이터 사이의 차이(일수)를 계산.
     * @param begin 시작(작은) 날짜 "yyyy-MM-dd HH:mm:ss" format
     * @param last 종료(큰) 날짜 "yyyy-MM-dd HH:mm:ss" format
     * @return d-day
     * @throws ParseException
     */
    public static int getDiffDay(String begin, String last) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        // Text not matching the pattern throws ParseException.
        java.util.Date beginDate = formatter.parse(begin);
        java.util.Date lastDate = formatter.parse(last);
        return getDiffDay(beginDate, lastDate);
    }

    /**
     * 날자 데이터를 DayTimeUtil 에 통일시켜 놓은 시간 형식으로 변경.
     * @param daytimeString
     * @return "yyyy-MM-dd HH:mm:ss" format 에서 변환된 Date 데이터 - KOREA LOCALE TIME
     * @throws ParseException
     */
    public static Date getDateFromString(String daytimeString) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        return formatter.parse(daytimeString);
    }
}
