/*
 * Runs the daily alive signal from two kinds of broadcast. Boot-completed re-registers the
 * repeating alarm through FocusMUtil.startAlarm. Any other broadcast, which is the alarm firing,
 * first checks the 30-day window and cancels the alarm once it has passed. Otherwise it sends a
 * flag-3 signal on a new thread and records the send time. A server status other than 1 cancels
 * the alarm and turns reports off for FocusM.sendSignal.
 */
package kr.co.dalnetor.focusmlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kr.valtarex.android.common.DeviceAdid;
import kr.valtarex.android.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*

 Bootcompleted broadcast를 수신하다
 - 매일 반복되는 Alarm 등록

 Alarm Intent를 수신하다.
 - 최초 실행 후 30일이 지났으면 Alarm 해제
 - 아니면 alive 신호를 Server로 송신

 */
public class AliveSignalReceiver extends BroadcastReceiver {

    private static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private static final String TAG = "FocusMBroadcastReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent==null) return;

        boolean is_test = false;

        // startAlarm puts is_test into the alarm intent, so each alarm broadcast carries it. A
        // boot broadcast has no such extra, so it falls back to false and the alarm is registered
        // for the real endpoint.
        if(intent!=null && intent.getExtras()!=null) is_test = intent.getExtras().getBoolean("is_test",false);

        // equalsIgnoreCase returns false for a null action, so an intent without an action is
        // treated like an alarm broadcast.
        if(BOOT_ACTION.equalsIgnoreCase(intent.getAction())) {
            FocusMUtil.startAlarm(context, is_test);
            return;
        } else {
            // 30일 이후 작동정지
            boolean is_stop = FocusMUtil.isMoreThen30Days(context);
            // Also true when no first-run time was ever stored, so the alarm is stopped in that
            // case too.
            if(is_stop) {
                FocusMUtil.stopAlarm(context);
                return;
            }

            // send alive_signal
            Thread thr = new Thread( new SendThread(context, is_test));
            // The send time is stored right after the thread starts, not after the server answers,
            // so it is recorded even when the request fails.
            thr.start();

            // 마지막 전송 시각 저장
            FocusMUtil.setLastSendTime(context);

        }
    }

    private class SendThread implements Runnable {
        private Context context;
        private boolean is_test = false;
        public SendThread(Context context, boolean is_test) {
            this.context = context;
            this.is_test = is_test;
        }

        @Override
        public void run() {

            // Blocks until the ad ids are fetched, which is why this runs on its own thread and
            // not in onReceive.
            DeviceAdid.initializeSync(context); // ad_id 동기방식으로 가져오기

            String[] adids = DeviceAdid.getAdid(context);

            FocusMComm comm = new FocusMComm();
            comm.isTest       = this.is_test;
            comm.package_name = context.getPackageName();
            // Flag 3 marks the alarm-driven signal, apart from 1 (first run) and 2 (later runs)
            // set by FocusM.sendSignal.
            comm.flag         = 3; // 죽었다 실아나는 신호
            comm.step         = 0;
            comm.device_id    = DeviceInfo.getEncryptedDeviceID(context);
            comm.model        = DeviceInfo.getModel();
            comm.carrier      = DeviceInfo.getCarrier(context);
            comm.version      = DeviceInfo.getVersion();
            comm.current_adid = adids[0];
            comm.prev_adid    = adids[1];

            comm.startRequest(context,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // 종료의 응답을받은경우 처리
                            try {
                                int status = response.getInt("status");
                                // Any status other than 1 stops the alarm and stores the report
                                // flag as false. From then on, FocusM.sendSignal returns early on
                                // every call after the first. A missing "status" key throws, gets
                                // caught and leaves the alarm running.
                                if(status 	!= 1) {
                                    FocusMUtil.stopAlarm(context);
                                    FocusMUtil.setSendReportInvalidate(context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network errors are ignored, so the alarm stays registered and the next
                        // day's broadcast tries again.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

}
