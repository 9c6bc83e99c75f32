/*
 * Looks up the device's advertising ID through Google Play services and stores it in a private
 * shared-preferences file, and getAdid later reads it back along with the last ID it saw. setAdId
 * is the only writer of the current value and runs either on a new thread (initialize) or on the
 * caller's thread (initializeSync). It sets the static flag only when it finishes. getAdid
 * compares the stored current and previous IDs and writes the previous slot so that an ID change
 * shows up once.
 */
package kr.valtarex.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * ADID를 현재의 시점에 동기적으로 수행하지 않고 어딘가 변수에 꽂아넣었다가 꺼내 쓰는 클래스.
 */
public class DeviceAdid {
    private final static String TAG = "DeviceAdid";
    /**
     * Set only at the end of setAdId; while it is false, each initialize or initializeSync call
     * fetches the ID again.
     */
    public static boolean isInitializedAdId = false;

    /**
     * Device Initialize - ASYNC
     * @param context
     */
    public static void initialize(Context context) {
        // Returns at once; the ID is stored only when the thread finishes, so a getAdid call made
        // before then gets the error placeholder in both slots.
        if(!isInitializedAdId) {
            Thread t = new Thread(new SetAdidThread(context));
            t.start();
        }
    }

    /**
     * Device Id initialize - SYNC
     * @param context
     */
    public static void initializeSync(Context context) {
        if(!isInitializedAdId) {
            // Blocks the calling thread until the Play services lookup returns.
            setAdId(context);
        }
    }


    /**
     * curr_adid가 NULL이거나 비어 있으면
     * curr_adid / prev_adid 모두 __error_google_play로 전송
     * @param context
     * @return String[0]=curr_adid / String[1]=prev_adid
     */
    public static String[] getAdid(Context context) {
        String[] result = new String[2];
        result[0] = getCurrentAdidFromSharedPreferences(context);
        result[1] = getPrevAdidFromSharedPreferences(context);
        // No initialize has finished yet, or the stored ID is empty: both slots get the
        // placeholder and nothing is saved.
        if(result[0] == null || result[0].isEmpty()){
            // 여기로 들어오면 둘 다 __error_google_play로 set
            result[0] = "__error_google_play";
            result[1] = "__error_google_play";
        } else {
            // On the first read after a successful fetch, the current ID is saved as the previous
            // one, so both returned entries are equal.
            if (result[1] == null || result[1].isEmpty()) {
                savePrevAdid(context, result[0]);
                result[1] = result[0];
            }

            // If prev is "a" and curr is "b", the call returns ["b","a"] and saves "b" as
            // previous, so the next call returns ["b","b"].
            if (!result[0].equals(result[1])) {
                savePrevAdid(context, result[0]);
            }
        }
        return result;
    }

    private static void setAdId(Context context){
        // Stays in place when an IOException is caught, because that catch is empty.
        String res = "__not_support_adid";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            AdvertisingIdClient.getAdvertisingIdInfo(context);
            res = info.getId();
        } catch (IOException e) {
        } catch (GooglePlayServicesNotAvailableException e){
            res = "__no_google_play";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            res = "__error_google_play";
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            res = "__error_google_play";
        }
        // Each path that reaches this line overwrites the stored current value with either the
        // fetched ID or a placeholder string.
        saveCurrentAdid(context, res);
        isInitializedAdId = true;
    }


    //-----------------------------------------------------------
    // ADID 비동기 초기화용 Runnable
    private static class SetAdidThread implements Runnable{
        private Context context;
        public SetAdidThread(Context ctx){
            this.context = ctx;
        }
        @Override
        public void run() {
            setAdId(context);
        }
    }


    // preferences of ADID 용 Util
    private final static String PREF_NAME = "focusm_partner";
    private final static String CURRENT_ADID = "curr_adid";
    private final static String PREV_ADID = "prev_adid";

    /**
     * get ADID shared pref
     * @param context
     * @return String or null(if no data)
     */
    private static String getCurrentAdidFromSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(CURRENT_ADID, null);
    }

    private static String getPrevAdidFromSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREV_ADID, null);
    }

    /**
     * 현재의 ADID를 shared pref에 저장
     */
    private static void saveCurrentAdid(Context context, String adid) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CURRENT_ADID, adid);
        // commit writes synchronously, so the value is stored before the flag is set.
        editor.commit();
    }

    private static void savePrevAdid(Context context, String adid) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREV_ADID, adid);
        editor.commit();
    }
}
