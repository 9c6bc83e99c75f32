/*
 * Extends the Unity native activity to show an AdCrony type-3 popup on request and to pass the
 * popup's events back to Unity. SetAppId and the text setters only fill fields. Show_AdCrony_Type3
 * builds the ad object once, on the UI thread, from whatever those fields hold at that moment, and
 * reuses that object on every later call. Each listener callback except onRecv_AdCrony sends its
 * own method name to the Unity object "AdCrony_Manager" with an empty message.
 */
package com.zenrazo.spacemarble;

import com.zenrazo.adcronylib.AdCronyLib;
import com.zenrazo.adcronylib.AdCronyListener;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends UnityPlayerNativeActivity implements AdCronyListener {

    /**
     * Created lazily inside the UI-thread runnable and never rebuilt, so it keeps the ids and
     * texts it was created with.
     */
    private AdCronyLib           m_pAdCronyLib = null;                // AdCronyLib Ad Object
    /**
     * Set to this on the first Show_AdCrony_Type3 call. It serves both as the popup's activity and
     * as its listener.
     */
    private UnityPlayerActivity  m_pActivity   = null;                // Activity Object
    private String               m_pszAppId    = null;
    private String               m_pszSlot     = null;

    //-----------------------------------------------------------------------------------------------------------------------------------------------
    // Ad 팝업의 Description 텍스트를 지정할 수 있습니다.
    // 광고팝업 설정함수는 반드시 Show_AdCrony_Type3() 로 광고 객체가 생성되기 전에 호출되어야 합니다.
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    private String               m_pDescriptionText = "종료 하시겠습니까?";

    //-----------------------------------------------------------------------------------------------------------------------------------------------
    // 팝업 왼쪽 버튼의 텍스트를 지정할 수 있습니다.
    // Default 값은 "종료" 입니다.
    // 광고팝업 설정함수는 반드시 Show_AdCrony_Type3() 로 광고 객체가 생성되기 전에 호출되어야 합니다.
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    private String               m_pButtonLeftText = "종료";

    //-----------------------------------------------------------------------------------------------------------------------------------------------
    // 팝업 오른쪽 버튼의 텍스트를 지정할 수 있습니다.
    // Default 값은 "취소" 입니다.
    // 광고팝업 설정함수는 반드시 Show_AdCrony_Type3() 로 광고 객체가 생성되기 전에 호출되어야 합니다.
    //-----------------------------------------------------------------------------------------------------------------------------------------------
    private String               m_pButtonRightText = "취소";

    public void Show_AdCrony_Type3()
    {
        // Captured before the runnable is posted, so the runnable always finds a non-null
        // activity.
        if (m_pActivity == null)
        {
            m_pActivity = this;
        }

        // Building and showing the popup happen on the UI thread, so this method can be called
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Creation needs both the app id and the slot. If either is still null, nothing is
                // created and nothing is shown, and the call does nothing. Once the object exists,
                // later SetAppId or text changes have no effect.
                if (m_pAdCronyLib == null && m_pszAppId != null && m_pszSlot != null)
                {
                    // 팝업 타입 3
                    m_pAdCronyLib = new AdCronyLib(m_pActivity, m_pszAppId, m_pszSlot, AdCronyLib.ADCRONY_TYPE_3);
                    m_pAdCronyLib.setDescriptionText(m_pDescriptionText);
                    m_pAdCronyLib.setButtonText(m_pButtonLeftText, m_pButtonRightText);
                    m_pAdCronyLib.setAdListener(m_pActivity);
                }

                if (m_pAdCronyLib != null)
                {
                    m_pAdCronyLib.Show();
                }
            }
        });
    }

    /**
     * Only counts if called before the first Show_AdCrony_Type3 that creates the ad object.
     */
    public void SetAppId(String szAppId, String szSlot) {
        m_pszAppId = szAppId;
        m_pszSlot  = szSlot;
    }

    public void SetDescriptionText(String str) {
        m_pDescriptionText = str;
    }

    public void SetButtonLeftText(String str) {
        m_pButtonLeftText = str;
    }

    public void SetButtonRightText(String str) {
        m_pButtonRightText = str;
    }


    /**
     * Empty on purpose of the code as shown: received ad content is not forwarded to Unity.
     */
    @Override
    public void onRecv_AdCrony(AdCronyLib AdCrony, int iAdType, String szIMG_URL,
                                String szLink_URL, String szADDes1, String szADDes2) {

    }

    @Override
    public void onFailed_AdCrony(AdCronyLib AdCrony, String szError) {

        // The error text is dropped. Unity receives only the event name, with an empty string as
        // its argument.
        UnityPlayer.UnitySendMessage("AdCrony_Manager", "onFailed_AdCrony", "");
    }

    @Override
    public void onClick_LeftButton_AdCrony(AdCronyLib AdCrony) {

        UnityPlayer.UnitySendMessage("AdCrony_Manager", "onClick_LeftButton_AdCrony", "");
    }

    @Override
    public void onClick_RightButton_AdCrony(AdCronyLib AdCrony) {

        UnityPlayer.UnitySendMessage("AdCrony_Manager", "onClick_RightButton_AdCrony", "");
    }

    @Override
    public void onClose_AdCrony(AdCronyLib AdCrony) {

        UnityPlayer.UnitySendMessage("AdCrony_Manager", "onClose_AdCrony", "");
    }
}
