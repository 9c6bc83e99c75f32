/*
 * Demo screen that creates one AdCronyLib per ad type, wires each to its own button and registers
 * itself as the listener for all six. Every callback shows a short toast except onRecv_AdCrony,
 * which displays the raw type 6 fields in an alert. Type 5's ad view is added to the layout up
 * front, while the other types present themselves when shown.
 */
package com.zenrazo.adcronylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainActivity extends Activity implements AdCronyListener 
{
	AdCronyLib mAdCronyLib_Type1;
	AdCronyLib mAdCronyLib_Type2;
	AdCronyLib mAdCronyLib_Type3;
	AdCronyLib mAdCronyLib_Type4;
	AdCronyLib mAdCronyLib_Type5;
	AdCronyLib mAdCronyLib_Type6;
	
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
	        // The slot string differs per instance and is sent as the slot query parameter of the
	        // ad request.
	        mAdCronyLib_Type1 = new AdCronyLib(this, "YOUR_APP_ID", "1", AdCronyLib.ADCRONY_TYPE_1);
		mAdCronyLib_Type1.setAdListener(this);
			        
		mAdCronyLib_Type1.set_FailImage(R.drawable.app_icon);
		Button Button_type1 = (Button)findViewById(R.id.Button_type1);
		Button_type1.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				mAdCronyLib_Type1.Show();
			}
		});

		mAdCronyLib_Type2 = new AdCronyLib(this, "YOUR_APP_ID", "2", AdCronyLib.ADCRONY_TYPE_2);
		mAdCronyLib_Type2.setAdListener(this);
			        
		mAdCronyLib_Type2.set_FailImage(R.drawable.app_icon);
		Button Button_type2 = (Button)findViewById(R.id.Button_type2);
		Button_type2.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				mAdCronyLib_Type2.Show();
			}
		});
		
		mAdCronyLib_Type3 = new AdCronyLib(this, "YOUR_APP_ID", "3", AdCronyLib.ADCRONY_TYPE_3);
		mAdCronyLib_Type3.setAdListener(this);
			        
		mAdCronyLib_Type3.set_FailImage(R.drawable.app_icon);
		// Only the type 3 instance is given description text and button labels; here they are just
		// stored on the library.
		mAdCronyLib_Type3.setDescriptionText("종료 하시겠습니까?");
		mAdCronyLib_Type3.setButtonText("종료", "취소");
		Button Button_type3 = (Button)findViewById(R.id.Button_type3);
		Button_type3.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				mAdCronyLib_Type3.Show();
			}
		});
		
		mAdCronyLib_Type4 = new AdCronyLib(this, "YOUR_APP_ID", "6", AdCronyLib.ADCRONY_TYPE_4);
		mAdCronyLib_Type4.setAdListener(this);
		
		Button Button_type4 = (Button)findViewById(R.id.Button_type4);
		Button_type4.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				// Show_Phone adds the number as a phone query parameter to the ad request.
				mAdCronyLib_Type4.Show_Phone("12345678");
			}
		});

		mAdCronyLib_Type5 = new AdCronyLib(this, "YOUR_APP_ID", "9", AdCronyLib.ADCRONY_TYPE_5);
		mAdCronyLib_Type5.setAdListener(this);
			
		RelativeLayout pView = (RelativeLayout)findViewById(R.id.RelativeLayout_type5);
		// GetLayout is non-null here because type 5 builds an ad view in its constructor, and the
		// view is attached before any ad loads.
		pView.addView(mAdCronyLib_Type5.GetLayout());
		
		Button Button_type5 = (Button)findViewById(R.id.Button_type5);
		Button_type5.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				mAdCronyLib_Type5.Show();
			}
		});
		
		// Uses the application context instead of the activity. Type 6 creates no dialog or view,
		// and its result arrives in onRecv_AdCrony.
		mAdCronyLib_Type6 = new AdCronyLib(getApplicationContext(), "YOUR_APP_ID", "12", AdCronyLib.ADCRONY_TYPE_6);
		mAdCronyLib_Type6.setAdListener(this);
		
		Button Button_type6 = (Button)findViewById(R.id.Button_type6);
		Button_type6.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				mAdCronyLib_Type6.Show_Phone("87654321");
			}
		});
	}	
	
	@Override public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
        // Passes the change to the type 1 to 4 instances, each of which forwards it to its dialog
        // or ad view.
        mAdCronyLib_Type1.onConfigurationChanged();
        mAdCronyLib_Type2.onConfigurationChanged();
        mAdCronyLib_Type3.onConfigurationChanged();
        mAdCronyLib_Type4.onConfigurationChanged();
	}
	
	@Override  public void onFailed_AdCrony(AdCronyLib AdCrony, String szError)
	{
		// szError is either the server's MSG text or "Etc" for network, parse or missing-field
		// failures.
		Toast.makeText(this, "Failed_AdCrony "+szError, Toast.LENGTH_SHORT).show();
	}

	@Override public void onClick_LeftButton_AdCrony(AdCronyLib AdCrony)
	{
		Toast.makeText(this, "LeftButton Clicked", Toast.LENGTH_SHORT).show();
	}

	@Override public void onClick_RightButton_AdCrony(AdCronyLib AdCrony)
	{
		Toast.makeText(this, "RightButton Clicked", Toast.LENGTH_SHORT).show();
	}
	
	@Override public void onClose_AdCrony(AdCronyLib AdCrony)
	{
		Toast.makeText(this, "Close Clicked", Toast.LENGTH_SHORT).show();
	}

	@Override public void onRecv_AdCrony(AdCronyLib AdCrony, int iAdType, String szIMG_URL, String szLink_URL, String szADDes1, String szADDes2)
	{
		// Only type 6 replies reach here, after AdCronyLib has checked that none of the four
		// values is null.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		/* Test 를 위해서 Alert 로 모든 값을 표시 하는 부분. */
		String stData = szIMG_URL + "\n\n" + szLink_URL + "\n\n" + szADDes1 + "\n\n" + szADDes2;
		alert.setMessage(stData);
		alert.setPositiveButton("OK", null);
    	alert.show();
	}
}
