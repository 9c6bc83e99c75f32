/*
 * Public entry point for the app's signals. sendSignal picks the flag: 1 on the very first call
 * after install data is empty, otherwise 2, unless reports were turned off. It then stores the
 * context in a static field and starts a thread. That thread waits for the ad ids, gathers device
 * details into a FocusMComm and posts them. A status of 1 in the answer registers the daily alarm
 * handled by AliveSignalReceiver, and any other status stops it. sendBankSignal separately reports
 * a stored referrer while it is at most seven days old.
 */
package kr.co.dalnetor.focusmlib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kr.valtarex.android.common.DeviceAdid;
import kr.valtarex.android.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points. Each send thread builds its own request from the context and values it was
 * started with.
 */
public class FocusM {

    private static final String TAG = "FocusM";

    /**
     * Read when the send thread builds its request and when the answer starts the alarm, not when
     * sendSignal is called. Its value at those later moments is what counts.
     */
    public static boolean isTest  = false;
    /**
     * Set by sendSignal and handed to the SendThread it starts.
     */
    private static Context    __context = null;

    /**
     * Starts ad-id initialization early. SendThread calls initialize again and waits for it, so
     * skipping this only delays the first send.
     */
    public static void InitFocusm(Context context) {

        DeviceAdid.initialize(context); // adid를 초기화해야 되는 함수
    }

    /**
     * 가장일반적인 sendSignal
     */
    public static void sendSignal(Context context) {
        sendSignal(context, 0);
    }

    /**
     *  step 을 지정해 시그널 전송
     *
     *  @param context
     *  @param _step     전송할 step 값
     * */
    public static void sendSignal(Context context,int _step) {
        int _flag  = 2;
        // sendExecuteSignal reads this static field instead of taking a context argument, so it
        // must be assigned before that call.
        __context = context;

        // isFirstTime flips its stored flag on this very read, so only one call ever takes this
        // branch. That first call skips the report-valid check.
        if(FocusMUtil.isFirstTime(__context)) {
            // 최초접속시
            FocusMUtil.setFirstTime(__context);
            _flag  = 1;
        } else {
            // The flag is turned off by AliveSignalReceiver when the server answers with a status
            // other than 1.
            if(!FocusMUtil.isSendReportValid(context)) {
                Log.d(TAG, "Send Report is Stopped");
                return;
            }
        }

        sendExecuteSignal(_flag, _step);
    }

    /**
     * 실제 시그널 발생시키는 메서드
     */
    private static void sendExecuteSignal(int _flag,int _step) {
        Thread thr = new Thread( new FocusM.SendThread(__context, _flag,_step) );
        thr.start();
    }

    /**
     * 저장된 referrer 가 7일 이내인 경우 bank report 를 보낸다.
     *
     * @param context
     */
    public static void sendBankSignal(Context context) {
        String data = FocusMUtil.getReferrerData(context);
        if(data != null){
            String referrer = FocusMUtil.getReferrer(data);
            // Example: a referrer saved 3 days ago gives 3 and is reported with day=3. At 8 days
            // nothing is sent. A -1 from an unreadable stored time also passes this test.
            int daydiff = FocusMUtil.getReferrerDayDiff(data);
            if(daydiff <= 7){
                FocusMReportComm.SendBankDailyReport(context, referrer, daydiff);
            }
        }
    }

    // 시그널 전송 쓰레드
    private static class SendThread implements Runnable {
        private Context context;
        private int flag;
        private int step;

        public SendThread(Context context, int flag, int step) {
            this.context = context;
            this.flag = flag;
            this.step = step;
        }

        @Override
        public void run() {

            DeviceAdid.initialize(context); // ad_id 초기화가 끝날 때까지 대기

            // Polls every 100 ms and ignores interrupts. There is no timeout, so the thread waits
            // as long as initialization takes.
            while (!DeviceAdid.isInitializedAdId) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            String[] adids = DeviceAdid.getAdid(context);

            // 전송오브젝트
            FocusMComm comm = new FocusMComm();
            comm.isTest       = FocusM.isTest;
            comm.package_name = context.getPackageName();
            comm.flag         = flag;
            comm.step         = step;
            comm.device_id    = DeviceInfo.getEncryptedDeviceID(context);
            comm.model        = DeviceInfo.getModel();
            comm.carrier      = DeviceInfo.getCarrier(context);
            comm.version      = DeviceInfo.getVersion();
            comm.current_adid = adids[0];
            comm.prev_adid    = adids[1];

            // 요청
            comm.startRequest(context,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "SUCCESS " + response);
                            // Guards the getInt below. A null answer leaves the alarm state
                            // unchanged.
                            if(response == null) return;
                            // 시작의 응답을받은경우 처리
                            try {
                                int status = response.getInt("status");
                                // startAlarm does nothing if the alarm is already registered.
                                // Unlike AliveSignalReceiver, a non-1 status here stops the alarm
                                // but leaves reports enabled.
                                if(status == 1) {
                                    FocusMUtil.startAlarm(context, isTest);
                                } else {
                                    // status 가 1이 아니면 알람 정지
                                    FocusMUtil.stopAlarm(context);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logged. The alarm state is left as it was.
                            Log.d(TAG, "ERROR " + error.toString());
                        }
                    });
        }
    }
}
