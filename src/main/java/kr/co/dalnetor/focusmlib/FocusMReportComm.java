/*
 * Sends fire-and-forget GET reports. Each public method appends URI-encoded query parameters to a
 * fixed endpoint and queues the request on the shared Volley queue. The listeners ignore both the
 * answer and any error.
 */
package kr.co.dalnetor.focusmlib;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import kr.valtarex.android.common.VolleySingleton;

public class FocusMReportComm {

	private static final String REPORT_BANK_URL = "https://ad.signalhub.example/service/dailyRun.php";

	private static final String REPORT_REFERRER_INSTALL_URL = "https://ad.signalhub.example/service/freeRun.php";


	/**
	 * @param context
	 * @param referrer
	 * @param dayCount referrer 저장 후 경과 일수
	 */
	public static void SendBankDailyReport(Context context, String referrer, int dayCount) {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(REPORT_BANK_URL);

		// Uri.encode escapes characters such as '&', '=' and spaces, so a referrer cannot break
		// the query. dayCount 3 gives "...?key=<encoded referrer>&day=3".
		sbuffer.append("?key=").append(Uri.encode(referrer));
		sbuffer.append("&day=").append("" + dayCount);

		SendGet(context, sbuffer.toString());
	}

	public static void SendReferrerInstall(Context context, String package_name, String puid, String referrer) {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(REPORT_REFERRER_INSTALL_URL);

		// Parameter order is puid, pkg, key, each encoded separately.
		sbuffer.append("?puid=").append(Uri.encode(puid));
		sbuffer.append("&pkg=").append(Uri.encode(package_name));
		sbuffer.append("&key=").append(Uri.encode(referrer));

		SendGet(context, sbuffer.toString());
	}

	// Send
	private static void SendGet(Context context, String url) {
		// No retry or result is handled here beyond what the shared queue itself does.
		StringRequest request = new StringRequest(Request.Method.GET,
								url, new Response.Listener<String>() {
									@Override
									public void onResponse(String response) { } },
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) { }
								});

		VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}

}
