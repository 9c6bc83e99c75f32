/*
 * Front end for one ad slot, where the ad type decides whether a dialog, an inline ad view or only
 * listener callbacks present the result. Show or Show_Phone build a request URL and a cookie and
 * start an AdCronyHttpURL. Its completion comes back to Load_HttpImageView_Complete, which drops
 * stale replies, routes the parsed fields to the presenter for the type and records frequency
 * data. Failures and user clicks are forwarded to the registered AdCronyListener, if any.
 */
package com.zenrazo.adcronylib;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public class AdCronyLib 
{
    public static final int ADCRONY_TYPE_1 = 1;
    public static final int ADCRONY_TYPE_2 = 2;
    public static final int ADCRONY_TYPE_3 = 3;
    public static final int ADCRONY_TYPE_4 = 4;
    public static final int ADCRONY_TYPE_5 = 5;
    public static final int ADCRONY_TYPE_6 = 6;
	
	Context  			m_pContext = null;
	
	AdCronyDialog   	m_pAdCronyDialog = null;
	AdCronyAdView   	m_pAdCronyAdView = null;
	String         		m_szLinkURL = null;
	String         		m_szAppId = null;
	String         		m_szSlot = null;
	String         		m_szLeftButtonText = null;
	String        		m_szRightButtonText = null;
	String        		m_szDescriptionText = null;
	
	int  				m_iFail_Res_Id = -1;
	int  				m_iAdType = ADCRONY_TYPE_1;
	/**
	 * Incremented on each request; only the reply carrying the current value is acted on.
	 */
	int  				m_iHttpURL_Thread_Index = 0;
	
	AdCronyListener   				m_Listener = null;
	String sz_SDKVersion  = "20141209";
	
	public AdCronyLib(Activity activity, String appId, String szSlot, int iAdType) 
	{
		Init(activity, appId, szSlot, iAdType);
    }
	
	public AdCronyLib(Context context, String appId, String szSlot, int iAdType) 
	{
		Init(context, appId, szSlot, iAdType);
    }
	
	private void Init(Context context, String appId, String szSlot, int iAdType)
	{
		m_pContext = context;
		
		m_szAppId = appId;
		m_szSlot = szSlot;
		
		m_iAdType = iAdType;
		// Types 1 to 3 get a dialog and types 4 and 5 an ad view. Type 6 gets neither and is
		// delivered only through onRecv_AdCrony, and GetLayout returns null for every type but 4
		// and 5.
		switch(m_iAdType)
		{
			case ADCRONY_TYPE_1:
			case ADCRONY_TYPE_2:
			case ADCRONY_TYPE_3:
				m_pAdCronyDialog = new AdCronyDialog(this);
				break;
			case ADCRONY_TYPE_4:
			case ADCRONY_TYPE_5:
				m_pAdCronyAdView = new AdCronyAdView(this);
				break;
		}
	}

	public void Show()
	{
		Show_Ad("");
	}

	public void Show_Phone(String szPhoneNumber)
	{
	    // Appended verbatim as an extra query parameter after the slot, e.g. "&phone=12345678".
	    String szAddParam = "&phone="+szPhoneNumber;
		Show_Ad(szAddParam);
	}

	private void Show_Ad(String szAddParam)
	{       
		AdCronyFreqMgr  pAdCronyFreqMgr = new AdCronyFreqMgr(m_pContext);
		// Called before GetFreqData below, so the cookie is built from the frequency store after
		// this check has run.
		pAdCronyFreqMgr.Check_DeleteFreqData();
		
		String strURL = "http://adserver.example/imp?app="+m_szAppId+"&slot="+m_szSlot+szAddParam;
		String strCookie = "V="+sz_SDKVersion+pAdCronyFreqMgr.GetFreqData();
		// Pre-incremented so the new request carries the new value. For example, a second Show
		// sends index 2, and a late reply tagged 1 is then ignored.
		++m_iHttpURL_Thread_Index;
		new AdCronyHttpURL(this, strURL, "", strCookie, m_iHttpURL_Thread_Index);
	}
	
	public void Load_HttpImageView_Complete(AdCronyHttpURL pAdCronyHttpURL, int iHttpURL_Thread_Index)
	{
		String szADID = null;
		String szENDDAY = null;
		String szIMG_URL = null;
		String szMSG = null;
		int iFreqExp = 0;
		
		// Only the response of the latest request is used
		if( iHttpURL_Thread_Index != m_iHttpURL_Thread_Index ) return;
		
		szMSG = pAdCronyHttpURL.GetString("MSG");
		
		// A MSG element marks a failure for every type but 3, which passes it on to the dialog
		// along with the ad fields.
		if( m_iAdType != ADCRONY_TYPE_3 && szMSG != null )
		{
			Load_Failed(szMSG);
			return;
		}
		
	    szADID = pAdCronyHttpURL.GetString("ADID");
	    szENDDAY = pAdCronyHttpURL.GetString("ENDDAY");
	    szIMG_URL = pAdCronyHttpURL.GetString("IMG");
	    iFreqExp = pAdCronyHttpURL.GetInt("FREQEXP");
	    m_szLinkURL = pAdCronyHttpURL.GetString("LINK");
		
    	switch(m_iAdType)
    	{
    		case ADCRONY_TYPE_1:
    		case ADCRONY_TYPE_2:
    		case ADCRONY_TYPE_3:
    		    m_pAdCronyDialog.Show(szADID, szENDDAY, szIMG_URL, szMSG);
    		    break;
    		case ADCRONY_TYPE_4:
    		case ADCRONY_TYPE_5:
                m_pAdCronyAdView.Show(szADID, szENDDAY, szIMG_URL);
    			break;
    		case ADCRONY_TYPE_6:
    		  {	
    			String szADDes1 = pAdCronyHttpURL.GetString("ADDes1");
    			String szADDes2 = pAdCronyHttpURL.GetString("ADDes2");
        	    Recv_AdCrony(ADCRONY_TYPE_6,szIMG_URL,m_szLinkURL,szADDes1,szADDes2);
        	    break;
    		  }
    		default:
    			break;
    	}
    	
        // FREQEXP is 0 when absent or non-numeric, and in that case nothing is recorded for this
        // ad.
        if( iFreqExp != 0 )
        {
            AdCronyFreqMgr  pAdCronyFreqMgr = new AdCronyFreqMgr(m_pContext);
            pAdCronyFreqMgr.AddFreqData(szADID, iFreqExp, szENDDAY);
        }
	}

	public void Hide()
	{
    	switch(m_iAdType)
    	{
    		case ADCRONY_TYPE_4:
    		case ADCRONY_TYPE_5:
    			m_pAdCronyAdView.Hide();
    			break;
    		default:
    			break;
    	}
	}
	
	public RelativeLayout GetLayout()
	{
		return m_pAdCronyAdView != null? m_pAdCronyAdView.m_pLayout: null;
	}
	
	public void set_FailImage(int resid)
	{
		m_iFail_Res_Id = resid;
	}

	public void Load_Failed(String szError)
	{
		// Clearing the link means a failed load leaves no earlier ad's link behind.
		m_szLinkURL = null;
		
		if( m_Listener != null ) m_Listener.onFailed_AdCrony(this, szError);
	}
	
	public void Click_Close()
	{
		if( m_Listener != null ) m_Listener.onClose_AdCrony(this);
	}
	
	public void Click_ButtonLeft()
	{
		if( m_Listener != null ) m_Listener.onClick_LeftButton_AdCrony(this);
	}
	
	public void Click_ButtonRight()
	{
		if( m_Listener != null ) m_Listener.onClick_RightButton_AdCrony(this);
	}

	public void Recv_AdCrony(int iAdType, String szIMG_URL, String szLink_URL, String szADDes1, String szADDes2)
	{
		// All four values must be present; any null turns the reply into a failure with "Etc"
		// instead of reaching onRecv_AdCrony.
		if (szIMG_URL == null || szLink_URL == null || szADDes1 == null || szADDes2 == null)
			Load_Failed("Etc");
		else if( m_Listener != null )
			m_Listener.onRecv_AdCrony(this, iAdType, szIMG_URL, szLink_URL, szADDes1, szADDes2);
	}

	public void onConfigurationChanged()
	{
		if( m_pAdCronyDialog != null ) m_pAdCronyDialog.onConfigurationChanged();
		if( m_pAdCronyAdView != null ) m_pAdCronyAdView.onConfigurationChanged();
	}

	public void setAdListener(AdCronyListener listener)
	{
		m_Listener = listener;
	}
	
	public void setButtonText(String LeftButtonText, String RightButtonText)
	{
		m_szLeftButtonText = LeftButtonText;
		m_szRightButtonText = RightButtonText;
	}

	public void setDescriptionText (String DescriptionText)
	{
		m_szDescriptionText = DescriptionText;
	}
}
