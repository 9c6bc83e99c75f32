package kr.valtarex.android.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 디바이스 관련 정보 수집용 Util
 */
public class DeviceInfo {
    /**
     * IMEI / WIFI Mac Address 에 따른 고유 아이디 발행.
     * @param context
     * @return IMEI, mac address, or "empdevice"
     */
    public static String getDeviceID(Context context) {
        // Lookup order is telephony device ID, then Wi-Fi MAC address, then the fixed "empdevice".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String tmDevice = tm.getDeviceId();
            if (tmDevice != null) {
                return tmDevice;
            }
        }

        // IMEI 확보가 안되는 휴대폰에 대한 대처
        // WifiManger를 가져와서 존재하면 mac address를 받아온다.
        WifiManager mngr = null;
        if((mngr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE)) != null) {
            WifiInfo wifiInfo = mngr.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            if(macAddress != null) {
                return macAddress;
            }
        }

        return "empdevice";
    }

    /**
     * 디바이스 아이디를 SHA-256으로 인코딩 해서 넘겨준다.
     * @param context
     * @return SHA-256 hex of the device id
     */
    public static String getEncryptedDeviceID(Context context) {
        MessageDigest digest = null;
        // If hashing fails, this raw identifier is returned unhashed.
        String shaStr = getDeviceID(context);
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(shaStr.getBytes("UTF-8"));
            byte[] encryptedMsg = digest.digest();
            StringBuffer sb = new StringBuffer();

            // SHA-256 yields 32 bytes, giving 64 hex characters.
            for(int i = 0; i < encryptedMsg.length; i++){
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // leading zeros survive. Byte 0x0a becomes "10a", then "0a".
                sb.append(Integer.toString((encryptedMsg[i] & 0xff) + 0x100, 16).substring(1));
            }

            shaStr = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return shaStr;
    }

    /**
     * 디바이스 모델 리턴.
     * @return Android model form
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Device를 가진 가입된 통신사 이름 리턴.
     * @param context
     * @return string of Carrier Name
     */
    public static String getCarrier(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is missing, a fixed marker is returned instead of an operator
        // name.
        if(tm != null)
            return tm.getNetworkOperatorName();
        else
            return "__no_telephony_service";
    }

    /**
     * API Level 제공.
     * @return int
     */
    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }
}
