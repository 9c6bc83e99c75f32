/*
 * Shows a full-width image ad inside the hosting Activity, with a close button in its top-right
 * corner. Show rebuilds the two buttons, sizes the layout and starts an AdCronyBitmapThread, which
 * reads the image from a file cache or downloads it on its own thread and then calls
 * Bitmap_Load_Complete. That callback posts to m_pHandler, so the image is applied on the thread
 * that built this view. Type 4 adds its own layout to the Activity and slides it up from the
 * bottom edge, while type 5 creates its layout in the constructor and only sizes it. A shared
 * index drops the results of loads started by earlier Show calls.
 */
package com.zenrazo.adcronylib;

import android.app.Activity;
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
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URL;

public class AdCronyAdView 
{
	Context m_pContext = null;
	AdCronyLib m_pAdCronyLib = null;
	RelativeLayout m_pLayout = null;
	ImageButton m_pImageButton = null;
	ImageButton m_pCloseButton = null;
	
	int m_iActivity_Width = 0;
	int m_iActivity_Height = 0;
	/**
	 * Assumed image size, used until a loaded or fail image supplies its real bounds; only the
	 * ratio matters, since the shown width always equals m_iActivity_Width.
	 */
	int m_iImage_Width = 720;
	int m_iImage_Height = 1280;
	int m_iShow_Width = 0;
	int m_iShow_Height = 0;
	/**
	 * Gates the ad click so a tap before any image (or fail image) is applied opens nothing.
	 */
	boolean m_bLoad_Image_Done = false;
	
	/**
	 * Raised on each Show; a load whose index no longer matches is ignored, so only the latest
	 * Show's image is applied.
	 */
	int m_iBitmap_Thread_Index = 0;
	
	// NOTE: For Thread
	Handler m_pHandler;
	
	/**
	 * Creating the Handler here binds it to this thread's Looper, which is where posted load
	 * results later run.
	 */
	public AdCronyAdView ( AdCronyLib pAdCronyLib )
	{
		m_pContext = pAdCronyLib.m_pContext;
	    m_pAdCronyLib = pAdCronyLib;
		
	    // NOTE: For Thread
	    m_pHandler = new Handler();
	    
        // NOTE: 변수초기화
	    Display display = ((WindowManager)m_pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    Configuration config = m_pContext.getResources().getConfiguration();
	    if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
    		m_iActivity_Width = display.getWidth();
    		m_iActivity_Height = display.getHeight();
	    }
	    else
	    {
    		// Width and height are swapped in landscape, so both fields describe the screen as if
    		// held in portrait whichever way it was held at construction.
    		m_iActivity_Width = display.getHeight();
    		m_iActivity_Height = display.getWidth();
	    }
	    
	    if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_5 )
	    {
			m_pLayout = new RelativeLayout(m_pContext);
	    }
	}
	
	//==================================================================
	// NOTE: Show View 함수
	//==================================================================
	public void Show ( String szADID, String szENDDAY, String szIMG_URL )
	{
		if ( (m_pContext instanceof Activity) == false )
		{
			Log.d( "AdCronyLib", "AdCronyLib 생성자를 Activity 타입으로 사용해 주세요!!" );
			m_pAdCronyLib.Load_Failed( "AdCronyLib 생성자를 Activity 타입으로 사용해 주세요!!" );
			return;
		}

		// Any missing server field fails before the view is touched, so the click handlers and the
		// load thread are never created for it.
		if ( (szADID==null) || (szIMG_URL==null) || (szENDDAY==null) )
		{
			Load_Failed( "Server Data Error" );
			return;
		}

		m_iBitmap_Thread_Index++;
		m_bLoad_Image_Done = false;
		
	    // NOTE: AdView 생성
	    MakeAdView();

	    // NOTE: AdView 배경을 설정해 주고 크기를 조절해 주자.
	    boolean bCreateFail = SetAdView_Size_and_Pos(false);
	    // A true result means landscape, where nothing is loaded and no handlers are set.
	    if ( bCreateFail == false )
	    {
			// Kept hidden until Bitmap_Load_Complete decides whether there is an image to show.
			m_pLayout.setVisibility(View.GONE);
			
	        // NOTE: Click Event 설정
	        m_pImageButton.setOnClickListener(new View.OnClickListener() 
	        {
				public void onClick(View v) 
				{
					if ( m_bLoad_Image_Done == false )
						return;
					
					if ( m_pAdCronyLib.m_szLinkURL != null )
					{
						m_pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_pAdCronyLib.m_szLinkURL)));
					}

					// For type 4 a tap also closes the ad after opening the link.
					if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4 )
					{
						m_pAdCronyLib.Click_Close();
						m_pLayout.setVisibility(View.GONE);
					}
				}
			});
	        
			m_pCloseButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					m_pAdCronyLib.Click_Close();
					m_pLayout.setVisibility(View.GONE);
				}
			});
	        
	        // NOTE: Image를 Http Connect 시키자.
	        new AdCronyBitmapThread( this, m_pContext, szADID, szIMG_URL, szENDDAY, m_iBitmap_Thread_Index );
		}
	}
	
	//==================================================================
	// NOTE: Hide View 함수
	//==================================================================
	public void Hide ( )
	{
		m_pLayout.setVisibility(View.GONE);
	}

	//==================================================================
	// NOTE: AdView를 만들어 놓자.
	//==================================================================
	public void MakeAdView ( )
	{
	    // NOTE: Type 4 adds its layout to the Activity once; later Shows reuse it with new buttons.
	    if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4 && m_pLayout == null )
	    {
			m_pLayout = new RelativeLayout(m_pContext);
			((Activity)m_pContext).addContentView(m_pLayout, new LinearLayout.LayoutParams(m_iActivity_Width, m_iActivity_Height));
	    }
	    // Clears the buttons of an earlier Show so a reused type 4 layout does not stack them.
	    m_pLayout.removeAllViews();
	    
	    m_pImageButton = new ImageButton(m_pContext);
	    m_pLayout.addView(m_pImageButton);
	    m_pImageButton.setPadding (0,0,0,0);
	    m_pImageButton.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );  
	    // The cast holds because addView on a RelativeLayout gives the child RelativeLayout
	    // params; reading them before addView would return null.
	    RelativeLayout.LayoutParams ImageButton_lp = (RelativeLayout.LayoutParams) m_pImageButton.getLayoutParams();
	    ImageButton_lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
	    ImageButton_lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
	    ImageButton_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    ImageButton_lp.addRule(RelativeLayout.CENTER_VERTICAL);	    
	    m_pImageButton.setLayoutParams(ImageButton_lp);

	    // NOTE: Close Button 을 만들자.
		m_pCloseButton = new ImageButton(m_pContext);
		// The close image is read from a class-path resource, first at the root and then under
		// img/.
		URL pUrl = getClass().getClassLoader().getResource( "AdCronyLib_X_Button.png" );
		if ( pUrl == null )
			pUrl = getClass().getClassLoader().getResource( "img/AdCronyLib_X_Button.png" );
		AdCronyHttpImageView closeImageView = new AdCronyHttpImageView( pUrl );
		Drawable dCloseImg = new BitmapDrawable( closeImageView.GetBitmap() );
		m_pCloseButton.setBackgroundDrawable( dCloseImg );
		m_pLayout.addView ( m_pCloseButton );
	    RelativeLayout.LayoutParams CloseButton_lp = (RelativeLayout.LayoutParams) m_pCloseButton.getLayoutParams();
	    // 40 units scaled by GetDipSize, e.g. 90 pixels on a 1080-wide screen.
	    CloseButton_lp.width = GetDipSize(40);
	    CloseButton_lp.height = GetDipSize(40);
	    CloseButton_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    CloseButton_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    CloseButton_lp.setMargins(0, GetDipSize(5), GetDipSize(5), 0);
	    m_pCloseButton.setLayoutParams(CloseButton_lp);
	}
	

	//==================================================================
	// NOTE: AdView Size 를 설정해 주자.
	//==================================================================
	public boolean SetAdView_Size_and_Pos ( boolean bFail )
	{
		// Stays false for a portrait layout; true tells Show that the ad was hidden for landscape
		// or a failure.
		boolean bResult = false;
		
	    if (m_pLayout != null)
	    {
		    // NOTE: Orientation Landscpe 이면 지원하지 않는다.
		    Configuration config = m_pContext.getResources().getConfiguration();
		    // A forced failure is handled like landscape: a type 4 layout is hidden and the method
		    // reports true.
		    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || bFail )
		    {
			    if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4 )
			    	m_pLayout.setVisibility(View.GONE);
			    
			    bResult = true;
		    }
		    else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
		    {
			    if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4 )
			    {
				    Calculate_Show_Size();
				    m_pImageButton.getLayoutParams().width = m_iShow_Width;
				    m_pImageButton.getLayoutParams().height = m_iShow_Height;
			    	RelativeLayout.LayoutParams ImageButton_lp = (RelativeLayout.LayoutParams) m_pImageButton.getLayoutParams();
			    	// Anchors the image to the bottom so it rises from the lower edge of the
			    	// screen.
			    	ImageButton_lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			    	m_pImageButton.setLayoutParams( ImageButton_lp );
			    	
			    	RelativeLayout.LayoutParams CloseButton_lp = (RelativeLayout.LayoutParams) m_pCloseButton.getLayoutParams();
			    	// Places the close button at the top edge of the image: with a 1080x1800
			    	// screen and a 1920-high image the value is -120, so it falls back to
			    	// GetDipSize(5), which is 11.
			    	int iButton_PosY = m_iActivity_Height-m_iShow_Height;
			    	if ( iButton_PosY < 0 )
			    		iButton_PosY = GetDipSize(5);
				    CloseButton_lp.setMargins(0, iButton_PosY, GetDipSize(5), 0);
				    m_pCloseButton.setLayoutParams(CloseButton_lp);
				    m_pCloseButton.setVisibility(View.VISIBLE);

			    	m_pLayout.setVisibility(View.VISIBLE);
			    	
			    	// NOTE: 에니메이션 처리
			    	TranslateAnimation move_ani = new TranslateAnimation(0, 0, m_iShow_Height, 0);
			    	move_ani.setDuration(500); 
			    	m_pLayout.startAnimation(move_ani);
			    }
			    else if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_5 )
			    {
				    Calculate_Show_Size();
				    m_pLayout.getLayoutParams().width = m_iShow_Width;
				    m_pLayout.getLayoutParams().height = m_iShow_Height;
				    m_pImageButton.getLayoutParams().width = m_iShow_Width;
				    m_pImageButton.getLayoutParams().height = m_iShow_Height;
			    	// Type 5 shows no close button.
			    	m_pCloseButton.setVisibility(View.INVISIBLE);
			    }
		    }
	    }
		
		return ( bResult );
	}
	
	//==================================================================
	// NOTE: 화면에 사용할 이미지 사이즈를 피팅해서 계산하자.
	//==================================================================
	public void Calculate_Show_Size ( )
	{
		// Fits the image to the portrait width and keeps its ratio: a 720x1280 image on a
		// 1080-wide screen gives a rate of 1.5 and a 1080x1920 size. The height is truncated by
		// the int cast.
		if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_4 )
		{
			int iWidth = m_iActivity_Width;
			float fRate = (float)iWidth/m_iImage_Width;
			int iHeight = (int)(m_iImage_Height*fRate);
			
			m_iShow_Width = iWidth;
			m_iShow_Height = iHeight;
		}
		else if ( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_5 )
		{
			int iWidth = m_iActivity_Width;
			float fRate = (float)iWidth/m_iImage_Width;
			int iHeight = (int)(m_iImage_Height*fRate);
			
			m_iShow_Width = iWidth;
			m_iShow_Height = iHeight;
		}
	}
	
	//==================================================================
	// NOTE: Load Failed 관련 함수
	//==================================================================
	public void Load_Failed ( String szError )
	{
		// NOTE: Before the first AdView is made there is no button to show the Fail Image in.
		if ( m_pAdCronyLib.m_iFail_Res_Id == -1 || m_pImageButton == null )
		{
			// Without a fail image, a type 4 layout is just hidden.
			SetAdView_Size_and_Pos(true);
		}
		else
		{
			BitmapFactory.Options dimensions = new BitmapFactory.Options();
			// Only the bounds are decoded, so the fail image's ratio drives the size without
			// loading its pixels.
			dimensions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(m_pContext.getResources(), m_pAdCronyLib.m_iFail_Res_Id, dimensions);
			m_iImage_Width = dimensions.outWidth;
		    m_iImage_Height = dimensions.outHeight;
			m_pImageButton.setBackgroundResource( m_pAdCronyLib.m_iFail_Res_Id );

		    SetAdView_Size_and_Pos(false);
		    
		    // Lets a tap on the fail image open the link.
		    m_bLoad_Image_Done = true;
		}
		
		// The library hears of every failure, whether or not a fail image was shown.
		m_pAdCronyLib.Load_Failed( szError );
	}

	//==================================================================
	// NOTE: Bitmap Load 가 전부 끝났을때 호출되는 함수.
	//==================================================================
	public void Bitmap_Load_Complete ( final Bitmap bmp, final int iBitmap_Thread_Index )
	{
		// Checked here on the loader's thread so stale results are not posted at all, and checked
		// again after posting.
		if ( iBitmap_Thread_Index != m_iBitmap_Thread_Index )
			return;

		if ( m_pLayout == null )
			return;

		// Views are changed only inside the posted Runnable, not on the loader thread that calls
		// this method.
		m_pHandler.post(new Runnable() 
		{
			public void run()
			{
				// NOTE: A later Show may have started before this result got its turn.
				if ( iBitmap_Thread_Index != m_iBitmap_Thread_Index )
					return;

				if ( bmp != null )
				{
					// The real bitmap size replaces the assumed 720x1280, so the sizing below
					// follows the image's own ratio.
					m_iImage_Width = bmp.getWidth();
					m_iImage_Height = bmp.getHeight();
					
					// NOTE: Http로 Load 시켰던 Image를 Background에 Setting해주자.
					Drawable dImg = new BitmapDrawable(bmp);
					m_pImageButton.setBackgroundDrawable( dImg );
					
				    SetAdView_Size_and_Pos(false);
				}
				else
				{
					// Load_Failed may already make a fail image visible; the check below repeats
					// that and also marks the load as done.
					Load_Failed("Bitmap Null Error");
				}

				m_bLoad_Image_Done = true;
				// NOTE: Without a Fail Image, a failed load stays hidden.
				if ( bmp != null || m_pAdCronyLib.m_iFail_Res_Id != -1 )
					m_pLayout.setVisibility(View.VISIBLE);
			}
		});			
	}

	//==================================================================
	// NOTE: ReCall 처리
	//==================================================================
	public void onConfigurationChanged( ) 
	{
		// Re-sizes for the new orientation; turning to landscape hides a type 4 ad.
		SetAdView_Size_and_Pos(false);
	}

	public int GetDipSize ( int iSize )
	{
		// Scales a size given for a 480-pixel-wide reference screen to the portrait width, e.g. 5
		// on a 1080-wide screen is 11.25, truncated to 11.
		return( (int)(iSize*(m_iActivity_Width/480.0F)) );
	}
}
