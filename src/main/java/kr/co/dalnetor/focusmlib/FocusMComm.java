/*
 * Holds one signal's fields and posts them as a JSON body to the event endpoint, test or real as
 * chosen by isTest. Callers fill the public fields and then call startRequest. That call builds
 * the body at that moment and queues the request on the shared Volley queue. The server's JSON
 * answer or the error goes to the listeners passed in.
 */
package kr.co.dalnetor.focusmlib;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.valtarex.android.common.DayTimeUtil;
import kr.valtarex.android.common.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusMComm {

    private static final String URL_REAL = "https://ad.signalhub.example/service/eventDay.php";
    private static final String URL_TEST = "https://workad.signalhub.example/service/eventDay.php";

    /**
     * Chooses URL_TEST over URL_REAL. It is read once, when startRequest builds the request.
     */
    public boolean isTest = false;

    public String package_name;
    /**
     * Sent as "packages" only when package_name is null. The senders shown here set only
     * package_name.
     */
    public ArrayList<String> package_names;
    public  int flag;
    public  int step;
    public  String device_id; // field ⇒ udid
    public  String model;
    public  String carrier;
    public  int version;
    public  String current_adid; // field ⇒ c_adid
    public  String prev_adid;    // field ⇒ p_adid

    /**
     * The body is built while the request is constructed, so fields changed after this call don't
     * reach the server.
     */
    public void startRequest(Context context,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {

        //파라미터 정보 셋팅
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(Request.Method.POST,
                                        isTest?URL_TEST:URL_REAL,
                                        getRequestJSONObject(),
                                        listener,
                                        errorListener) {


            @Override
            public Priority getPriority() {
                // IMMEDIATE lets this request go ahead of lower-priority requests waiting in the
                // shared queue.
                return Priority.IMMEDIATE;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Replaces the default header map, so only this one header is sent.
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 서버에 전달하기위해 JsonObject 생성
    */
    private JSONObject getRequestJSONObject() {
        JSONObject jobj = new JSONObject();

        try {
            // If both package fields are null, the body carries neither "package" nor "packages".
            if(package_name != null) {
                jobj.put( "package", this.package_name );
            } else if(package_names != null) {
                JSONArray jarr = new JSONArray(package_names);
                jobj.put( "packages", jarr );
            }

            // org.json's put with a null value removes the key. For example, a null device_id
            // leaves "udid" out of the body, not null.
            jobj.put(       "flag",    this.flag );
            jobj.put(       "step",    this.step );
            jobj.put(       "udid",    this.device_id );
            // Stamped when the body is built, not when the request leaves the queue.
            jobj.put(       "sendtime", DayTimeUtil.getDayTimeStringNow() );
            jobj.put(       "model",   this.model );
            jobj.put(       "carrier", this.carrier );
            jobj.put(       "version", this.version );
            jobj.put(       "c_adid",  this.current_adid );
            jobj.put(       "p_adid",  this.prev_adid );

        } catch (JSONException e) {
            // A failed put is only printed, and the body built so far is still sent.
            e.printStackTrace();
        }
        return jobj;
    }

}
