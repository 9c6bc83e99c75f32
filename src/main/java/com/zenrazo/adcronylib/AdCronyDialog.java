/*
 * Shows an ad in a dialog on an Activity, sizes it for the ad type and the screen orientation, and
 * swaps in a downloaded image or a fail image once loading ends. Show resets the per-ad state,
 * builds the views with MakeDialog, sizes them with SetDialog_Size_and_Pos, wires the click
 * listeners and then starts an AdCronyBitmapThread tagged with the current index.
 * Bitmap_Load_Complete applies only a result whose index is still current, and it does so through
 * m_pHandler. The image size fields drive Calculate_Show_Size, and m_bLoad_Image_Done decides
 * whether an image click does anything. Each listener reports back to AdCronyLib before it
 * dismisses the dialog.
 */
package com.zenrazo.adcronylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.net.URL;

public class AdCronyDialog 
{
	/**
	 * Taken from AdCronyLib in the constructor; Show goes no further unless it is an Activity.
	 */
	Context m_pContext;
	AdCronyLib m_pAdCronyLib;
	Dialog m_pDlg;
	RelativeLayout m_pLayout;
	ImageButton m_pImageButton, m_pCloseButton;
	RelativeLayout m_pLayout_Bottom;
	TextView m_pTextView;
	Button m_pButton_Left, m_pButton_Right;
	ProgressBar m_pProgressBar;
	/**
	 * Sizes in portrait terms: the constructor swaps the display's width and height when it is in
	 * landscape, so these stay fixed across rotation.
	 */
	int m_iActivity_Width, m_iActivity_Height;
	/**
	 * Size of the image being shown, used as its aspect ratio. It is 720x1280 until a bitmap or
	 * fail resource reports its real size.
	 */
	int m_iImage_Width, m_iImage_Height;
	/**
	 * Scaled image size written by Calculate_Show_Size for types 2, 3 and 4.
	 */
	int m_iShow_Width, m_iShow_Height;
	/**
	 * Set once a bitmap or fail image is applied; image clicks are ignored until then.
	 */
	boolean m_bLoad_Image_Done;
	/**
	 * Raised on every Show and handed to the new bitmap thread, so a result from an earlier Show
	 * no longer matches and is dropped.
	 */
	int m_iBitmap_Thread_Index;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that built this
	 * object.
	 */
	Handler m_pHandler;
	
	public AdCronyDialog(AdCronyLib pAdCronyLib)
	{
		m_pDlg = null;
		m_pLayout = null;
		m_pImageButton = null;
		m_pCloseButton = null;
		m_pLayout_Bottom = null;
		m_pTextView = null;
		m_pButton_Left = null;
		m_pButton_Right = null;
		m_pProgressBar = null;
		m_iActivity_Width = 0;
		m_iActivity_Height = 0;
		m_iImage_Width = 720;
		m_iImage_Height = 1280;
		m_iShow_Width = 0;
		m_iShow_Height = 0;
		m_bLoad_Image_Done = false;
		m_iBitmap_Thread_Index = 0;
		
		m_pContext = pAdCronyLib.m_pContext;
		m_pAdCronyLib = pAdCronyLib;
		m_pHandler = new Handler();
		
		//Display를 이용하여 세로 기준의 Width, Height를 계산한다.
		Display display=((WindowManager)m_pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Configuration config = m_pContext.getResources().getConfiguration();
        // Example: a landscape display of 1280x720 gives width 720 and height 1280, the same
        // values a portrait display would give.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            m_iActivity_Width = display.getWidth();
            m_iActivity_Height = display.getHeight();
        }
		else
		{
		    m_iActivity_Width = display.getHeight();
            m_iActivity_Height = display.getWidth();
		}
	}
	/**
	 * A non-null szMSG is treated as a failure message even if the other arguments are present.
	 * Without it, a null szADID, szIMG_URL or szENDDAY also ends in Load_Failed instead of a
	 * download.
	 */
	public void Show(final String szADID, String szENDDAY, final String szIMG_URL, String szMSG) 
	{
		//기본 Context Type은 Activity로 한정짓는다.
		if((m_pContext instanceof Activity) == false)	
		{
			Log.d("AdCronyLib", "AdCronyLib 생성자를 Activity 타입으로 사용해 주세요!!");
			m_pAdCronyLib.Load_Failed("AdCronyLib 생성자를 Activity 타입으로 사용해 주세요!!");
			return;
		}
		
		//먼저 Dialog를 만든다.
		m_iBitmap_Thread_Index++;
		m_bLoad_Image_Done = false;
		m_iImage_Width = 720;
		m_iImage_Height = 1280;
		MakeDialog();
		// True means a non-type-3 ad in landscape: the dialog was already dismissed, so nothing is
		// shown and no image is requested.
		boolean bCreateFail = SetDialog_Size_and_Pos(false);
		if(bCreateFail == true)
			return;

		//Text를 Update하고 Show한다.
		m_pCloseButton.setVisibility(View.INVISIBLE);
		UpdateText();
		// With the back key disabled, the dialog closes only through the image and button
		// listeners below.
		m_pDlg.setCancelable(false);
		m_pDlg.show();
		
		//Button 들에게 Event 들을 연결한다.
		m_pImageButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				// An image click before loading ends does nothing. After it, the click opens the
				// link URL if one is set, then reports a close and dismisses.
				if(m_bLoad_Image_Done == true)
				{
					if(m_pAdCronyLib.m_szLinkURL != null)
						m_pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_pAdCronyLib.m_szLinkURL)));
					m_pAdCronyLib.Click_Close();
					m_pDlg.dismiss();
				}
			}
		});
		m_pCloseButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				m_pAdCronyLib.Click_Close();
				m_pDlg.dismiss();
			}
		});
		m_pButton_Left.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				m_pAdCronyLib.Click_ButtonLeft();
				m_pDlg.dismiss();
			}
		});
		m_pButton_Right.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				m_pAdCronyLib.Click_ButtonRight();
				m_pDlg.dismiss();
			}
		});
		
		//Image Thread를 생성한다.
		if(szMSG != null)
			Load_Failed(szMSG);
		else if(szADID != null && szIMG_URL != null && szENDDAY != null)
			new AdCronyBitmapThread(this, m_pContext, szADID, szIMG_URL, szENDDAY, m_iBitmap_Thread_Index);
		else
			Load_Failed("Server Data Error");
	}
	
	//Dialog를 생성한다.
	public void MakeDialog()
	{
        //Dialog를 만들고 Layout을들을 생성하여 등록해 준다.
        m_pDlg = new Dialog(m_pContext);
        // No title bar and a transparent window background, so only the views added below are
        // visible.
        m_pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_pDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_pLayout = new RelativeLayout(m_pContext);
        m_pDlg.setContentView(m_pLayout);
                
        //Dialog의 메인이미지(ImageButton)를 생성한다.
        m_pImageButton = new ImageButton(m_pContext);
        // The view is added before its layout params are read, because the RelativeLayout supplies
        // them on addView. The cast to RelativeLayout.LayoutParams depends on this.
        m_pLayout.addView(m_pImageButton);
        m_pImageButton.setPadding(0, 0, 0, 0);
        m_pImageButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        LayoutParams lp = (LayoutParams)m_pImageButton.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);		
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        m_pImageButton.setLayoutParams(lp);
		
        //Progress Bar를 만든다.
        m_pProgressBar = new ProgressBar(m_pContext);
        m_pLayout.addView(m_pProgressBar);
        
    	lp = (LayoutParams)m_pProgressBar.getLayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        m_pProgressBar.setLayoutParams(lp);
		
      //Close 버튼 이미지를 얻는다.
        m_pCloseButton = new ImageButton(m_pContext);
    	// The close icon is looked up on the class path, first at the root and then under img/.
    	URL pUrl = this.getClass().getClassLoader().getResource("AdCronyLib_X_Button.png");
    	if(pUrl == null)
    		pUrl = this.getClass().getClassLoader().getResource("img/AdCronyLib_X_Button.png");
    	AdCronyHttpImageView closeImageView = new AdCronyHttpImageView(pUrl);
		Drawable dCloseImg = new BitmapDrawable(closeImageView.GetBitmap());
    	m_pCloseButton.setBackgroundDrawable(dCloseImg);
        m_pLayout.addView(m_pCloseButton);
        
        lp = (LayoutParams)m_pCloseButton.getLayoutParams();
        // Example: on a 720-pixel-wide screen GetDipSize(40) gives 40*1.5 = 60 pixels.
        lp.width = GetDipSize(40);
        lp.height = GetDipSize(40);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, GetDipSize(5), GetDipSize(5), 0);
        m_pCloseButton.setLayoutParams(lp);
        
        //지금 팝업이 질문형 팝업일 경우 추가되는 레이아웃들을 넣어둔다.
        m_pLayout_Bottom = new RelativeLayout(m_pContext);
        m_pLayout.addView(m_pLayout_Bottom);
        m_pLayout_Bottom.setBackgroundColor(Color.BLACK);
        
        lp = (LayoutParams)m_pLayout_Bottom.getLayoutParams();
        lp.width = LayoutParams.FILL_PARENT;
        lp.height = LayoutParams.FILL_PARENT;
        // The ids let the BELOW rules refer to the image button and, later, the text view. The
        // bottom question layout sits under the image.
        m_pImageButton.setId(1);
        lp.addRule(RelativeLayout.BELOW, m_pImageButton.getId());
        m_pLayout_Bottom.setLayoutParams(lp);
         
        //Text View를 생성한다.
        m_pTextView = new TextView(m_pContext);
        m_pLayout_Bottom.addView(m_pTextView);
        // Default text; UpdateText replaces it when AdCronyLib supplies its own string.
        m_pTextView.setText("종료 하시겠습니까?");
        
        lp = (LayoutParams)m_pTextView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, 1, 0 ,0);
        m_pTextView.setLayoutParams(lp);
        
        //Linear Layout을 생성한다.
        LinearLayout pLinearLayout = new LinearLayout(m_pContext);
        m_pLayout_Bottom.addView(pLinearLayout);
        
        lp = (LayoutParams)pLinearLayout.getLayoutParams();
        lp.width = LayoutParams.FILL_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.setMargins(0, 1, 0, 0);
        m_pTextView.setId(2);
        lp.addRule(RelativeLayout.BELOW, m_pTextView.getId());
        pLinearLayout.setLayoutParams(lp);
        
        //좌측 버튼을 생성한다.
        m_pButton_Left = new Button(m_pContext);
        pLinearLayout.addView(m_pButton_Left);
        m_pButton_Left.setText("확인");
        
        LinearLayout.LayoutParams lp2;
        lp2 = (LinearLayout.LayoutParams)m_pButton_Left.getLayoutParams();
        lp2.width = LayoutParams.WRAP_CONTENT;
        lp2.height = LayoutParams.WRAP_CONTENT;
        // Both buttons get weight 1, so they share the row width equally.
        lp2.weight = 1.0f;
        m_pButton_Left.setLayoutParams(lp2);
        
        //우측 버튼을 생성한다.
        m_pButton_Right = new Button(m_pContext);
        pLinearLayout.addView(m_pButton_Right);
        m_pButton_Right.setText("취소");
        
        lp2 = (LinearLayout.LayoutParams)m_pButton_Right.getLayoutParams();
        lp2.width = LayoutParams.WRAP_CONTENT;
        lp2.height = LayoutParams.WRAP_CONTENT;
        lp2.weight = 1.0f;
        m_pButton_Right.setLayoutParams(lp2);
	}
	
	//Dialog의 사이즈와 위치를 결정한다.
	public boolean SetDialog_Size_and_Pos(boolean bFail)
	{
		// Returns true only when the dialog was dismissed here. It returns false in every other
		// case, including before MakeDialog has run.
		if(m_pDlg == null)
			return false;
		
		Configuration config = m_pContext.getResources().getConfiguration();
		// bFail forces this fallback even in portrait. Type 3 keeps only the 360x95 question area
		// and hides the image, while other types are dismissed.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE || bFail == true)
		{
			//가로 화면이거나 Load 실패시, 질문형(3)은 하단 Layout만 남기고 나머지는 Dialog를 닫는다.
			if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_3)	
			{
				m_pLayout.getLayoutParams().width = GetDipSize(360);
				m_pLayout.getLayoutParams().height = GetDipSize(95);
				m_pImageButton.setVisibility(View.GONE);
			}
			else
			{
				m_pDlg.dismiss();
				return true;
			}
		}
		else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_1)
			{
				// Type 1 stretches the image to the full portrait area whatever its aspect ratio.
				m_pLayout.getLayoutParams().width = m_iActivity_Width;
				m_pLayout.getLayoutParams().height = m_iActivity_Height;
				m_pImageButton.getLayoutParams().width = m_iActivity_Width;
				m_pImageButton.getLayoutParams().height = m_iActivity_Height;
				m_pImageButton.setVisibility(View.VISIBLE);
				m_pLayout_Bottom.setVisibility(View.GONE);
			}
			else if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_2)
			{
				//Show Width, Show Height를 계산한다.
				Calculate_Show_Size();
				
				// Example, width 720 and a 720x1280 image: the show size is 504x896, and the frame
				// is 50*1.5 = 75 larger, giving 579x971.
				m_pLayout.getLayoutParams().width = m_iShow_Width + GetDipSize(50);
				m_pLayout.getLayoutParams().height = m_iShow_Height + GetDipSize(50);
				m_pImageButton.getLayoutParams().width = m_iShow_Width;
				m_pImageButton.getLayoutParams().height = m_iShow_Height;
				m_pImageButton.setVisibility(View.VISIBLE);
				m_pLayout_Bottom.setVisibility(View.GONE);
			}
			else if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_3)
			{
				//Show Width, Show Height를 계산한다.
				Calculate_Show_Size();
				
				m_pLayout.getLayoutParams().width = m_iShow_Width;
				// The extra 95 scaled units below the image hold the question text and buttons.
				// The bottom layout is not hidden for this type, and the image is pinned to the
				// top.
				m_pLayout.getLayoutParams().height = m_iShow_Height + GetDipSize(95);
				m_pImageButton.getLayoutParams().width = m_iShow_Width;
				m_pImageButton.getLayoutParams().height = m_iShow_Height;
								
				m_pImageButton.setVisibility(View.VISIBLE);
								
				//Position을 조절한다.
				LayoutParams layoutParams = (LayoutParams)m_pImageButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				m_pImageButton.setLayoutParams(layoutParams);
			}
			else if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4)
			{
				//Show Width, Show Height를 계산한다.
				Calculate_Show_Size();
				
				m_pLayout.getLayoutParams().width = m_iActivity_Width;
				m_pLayout.getLayoutParams().height = m_iActivity_Height;
				m_pImageButton.getLayoutParams().width = m_iShow_Width;
				m_pImageButton.getLayoutParams().height = m_iShow_Height;
				
				m_pImageButton.setVisibility(View.VISIBLE);
				m_pLayout_Bottom.setVisibility(View.GONE);
				
				//App을 Dim 처리하지 않도록 만든다.
				m_pDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				m_pDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				
				//Position을 조절한다.
				LayoutParams layoutParams = (LayoutParams)m_pImageButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				m_pImageButton.setLayoutParams(layoutParams);

				layoutParams = (LayoutParams)m_pCloseButton.getLayoutParams();
				// Places the close button at the top edge of the bottom-aligned image. Example:
				// height 1280 and show height 300 give a margin of 980. An image taller than the
				// screen falls back to 5 scaled units.
				int iButton_PosY = m_iActivity_Height-m_iShow_Height;
				if(iButton_PosY < 0)
					iButton_PosY = GetDipSize(5);
				layoutParams.setMargins(0, iButton_PosY, GetDipSize(5), 0);
				m_pCloseButton.setLayoutParams(layoutParams);
			}
		}
		// Any orientation value other than landscape or portrait also ends here with the sizes
		// unchanged.
		return false;
	}
	
	//Show_Width, Show_Height를 결정한다.
	public void Calculate_Show_Size()
	{
		// The width is 70% of the portrait width for type 2, 75% for type 3 and 100% for type 4,
		// and the height keeps the image's aspect ratio. Example, type 3 at width 720 with
		// 720x1280: 540 wide, ratio 0.75, 960 high. Type 1 leaves the values untouched.
		if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_2)
		{
			int iWidth = (int)(m_iActivity_Width * 0.7f);
			float fRate = (float)iWidth/m_iImage_Width;
			int iHeight = (int)(m_iImage_Height * fRate);
			
			m_iShow_Width = iWidth;
			m_iShow_Height = iHeight;
		}
		else if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_3)
		{
			int iWidth = (int)(m_iActivity_Width * 0.75f);
			float fRate = (float)iWidth/m_iImage_Width;
			int iHeight = (int)(m_iImage_Height * fRate);
			
			m_iShow_Width = iWidth;
			m_iShow_Height = iHeight;
		}
		else if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4)
		{
			int iWidth = m_iActivity_Width;
			float fRate = (float)iWidth/m_iImage_Width;
			int iHeight = (int)(m_iImage_Height * fRate);

			m_iShow_Width = iWidth;
			m_iShow_Height = iHeight;
		}
	}
	
	//Image Loading이 실패할 경우 처리한다.
	public void Load_Failed(String szError)
	{
		// -1 means there is no fail image. The bFail sizing then dismisses non-type-3 dialogs and
		// leaves type 3 showing only its question area.
		if(m_pAdCronyLib.m_iFail_Res_Id == -1)
		{
			//Fail Image가 없을 (-1) 경우 Background Layout을 이용하여 처리한다.
			SetDialog_Size_and_Pos(true);
			m_pProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			//Fail Image를 읽어와 사이즈를 조정한다.
			BitmapFactory.Options dimensions = new BitmapFactory.Options();
			// Only the bounds are decoded, without building a bitmap, so the fail image's own
			// ratio can drive the sizing below.
			dimensions.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(m_pContext.getResources(), m_pAdCronyLib.m_iFail_Res_Id, dimensions);
			m_iImage_Width =  dimensions.outWidth;
			m_iImage_Height = dimensions.outHeight;
			
			//Dialog Image Background에 반영한다.
			m_pImageButton.setBackgroundResource(m_pAdCronyLib.m_iFail_Res_Id);
			// Sized with false, so the normal per-type layout is applied using the fail image's
			// dimensions.
			SetDialog_Size_and_Pos(false);
			
			//진행중 화면을 없앤다.
			m_pProgressBar.setVisibility(View.INVISIBLE);
			
			//이미지 클릭을 허용한다.
			m_bLoad_Image_Done = true;
			
			//팝업형태일 경우 닫기 버튼을 보여준다.
			if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_1 || m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_2 || m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4)
				m_pCloseButton.setVisibility(View.VISIBLE);
		}
		
		// AdCronyLib is told of the failure in both branches.
		m_pAdCronyLib.Load_Failed(szError);
	}
	
	//Image Loading이 완료된후 처리한다.
	public void Bitmap_Load_Complete(final Bitmap bmp, final int iBitmap_Thread_Index)
	{
		// The index is checked here and again inside the runnable, because a new Show may raise it
		// between posting and running. A result that arrives while no dialog is showing is
		// dropped.
		if(iBitmap_Thread_Index == m_iBitmap_Thread_Index)
		{
			if(m_pDlg != null && m_pDlg.isShowing())
			{
				m_pHandler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						// A later Show may have started before this result got its turn.
						if(iBitmap_Thread_Index != m_iBitmap_Thread_Index)
							return;

						// A null bitmap goes through Load_Failed. The steps after this branch run
						// for both outcomes.
						if(bmp != null)
						{
							// Recording the bitmap size makes the resize below, and later
							// rotations, keep its aspect ratio.
							m_iImage_Width =  bmp.getWidth();
							m_iImage_Height = bmp.getHeight();
														
							Drawable dImg = new BitmapDrawable(bmp);
							m_pImageButton.setBackgroundDrawable(dImg);
							SetDialog_Size_and_Pos(false);
						}
						else
						{
							//오류를 뿌리고 Fail Image를 보여준다.
							Load_Failed("Bitmap Null Error");
						}
						
						//진행중 화면을 없앤다.
						m_pProgressBar.setVisibility(View.INVISIBLE);
						
						//이미지 클릭을 허용한다.
						m_bLoad_Image_Done = true;
						
						//팝업형태일 경우 닫기 버튼을 보여준다.
						if(m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_1 || m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_2 || m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4)
							m_pCloseButton.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	//Text들을 Update한다.
	public void UpdateText()
	{
		// A null string keeps the default text set in MakeDialog.
		if(m_pAdCronyLib.m_szDescriptionText != null)
			m_pTextView.setText(m_pAdCronyLib.m_szDescriptionText);
		if(m_pAdCronyLib.m_szLeftButtonText != null)
			m_pButton_Left.setText(m_pAdCronyLib.m_szLeftButtonText);
		if(m_pAdCronyLib.m_szRightButtonText != null)
			m_pButton_Right.setText(m_pAdCronyLib.m_szRightButtonText);
	}
	
    public void onConfigurationChanged() 
    {
    	// Re-reads the current orientation. Rotating to landscape dismisses any ad other than type
    	// 3.
    	SetDialog_Size_and_Pos(false);
    }
    
    public int GetDipSize(int iSize)
    {
    	// Scales against a 480-wide reference using the portrait width, so the result is the same
    	// in both orientations. Example: 5 on width 1080 gives 11.25, truncated to 11.
    	return (int)(iSize*(m_iActivity_Width/480.0f));
    }
}
