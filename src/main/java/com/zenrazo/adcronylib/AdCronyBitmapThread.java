package com.zenrazo.adcronylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

class AdCronyBitmapThread extends Thread
{
	Context m_pContext = null;
	AdCronyDialog m_pAdCronyDialog = null;
	AdCronyAdView m_pAdCronyAdView = null;
	String m_szADID = null;
	String m_szImg_URL = null;
	String m_szEnd_Day = null;
	String m_szFilePath = null;
	int m_iThread_Index = 0;
	
	static boolean m_bCheck_Delete = false;

	//==================================================================
	// NOTE: 생성자 관련 함수
	//==================================================================
	public AdCronyBitmapThread ( AdCronyAdView pAdCronyAdView, Context context, String szADID, String  Img_URL, String End_Day, int iThread_Index ) 
    {
		m_pAdCronyAdView = pAdCronyAdView;
    	m_pContext = context;
		m_szADID = szADID;
		m_szImg_URL = Img_URL;
		m_szEnd_Day = End_Day;
		m_iThread_Index = iThread_Index;
		m_szFilePath = m_pContext.getFilesDir() + "/img_cache/";
        this.start();  // Call run() method
    }
	
	public AdCronyBitmapThread ( AdCronyDialog pAdCronyDialog, Context context, String szADID, String Img_URL, String End_Day, int iThread_Index ) 
    {
		m_pAdCronyDialog = pAdCronyDialog;
    	m_pContext = context;
		m_szADID = szADID;
		m_szImg_URL = Img_URL;
		m_szEnd_Day = End_Day;
		m_iThread_Index = iThread_Index;
		m_szFilePath = m_pContext.getFilesDir() + "/img_cache/";
        this.start();  // Call run() method
    }
	
	//==================================================================
	// NOTE: Thread Run 함수
	//==================================================================
	public void run() 
	{
		// NOTE: File Cache에 데이터가 존재하는지 여부 및 Data에 대한 Read
		boolean IsExist = Load_Data_File( m_szADID, m_szImg_URL );
		
		if ( IsExist == true )
		{
			// NOTE: Image File Cache 에서 Loading 시킨다.
			Bitmap bmp = Load_BitmapToFileCache( m_szADID );
			if ( bmp != null )
			{
				Load_Complete( bmp );
				return;
			}
		}

		// NOTE: 1. 해당 URL로부터 Bitmap을 Load 시킨다.
		AdCronyHttpImageView imageView = new AdCronyHttpImageView( m_szImg_URL );
		Bitmap bmp = imageView.GetBitmap();
		
		// NOTE: File Cache에 Image Data 를 저장하자.
		if ( bmp != null )
		{
			Save_BitmapToFileCache( bmp, m_szADID );
			Save_Data_File( m_szADID, m_szImg_URL, m_szEnd_Day );
		}

		// NOTE: 2-1. AdCronyDialog의 함수를 호출해 주자.
		Load_Complete ( bmp );
	}
	
	//==================================================================
	// NOTE: 작업이 모두 끝났을때 호출 해주는 함수.
	//==================================================================
	public void Load_Complete ( Bitmap bmp ) 
	{
		// NOTE: AdCronyAdView의 함수를 호출해 주자.
		if ( m_pAdCronyDialog != null )
			m_pAdCronyDialog.Bitmap_Load_Complete ( bmp, m_iThread_Index );

		if ( m_pAdCronyAdView != null )
			m_pAdCronyAdView.Bitmap_Load_Complete ( bmp, m_iThread_Index );

		// NOTE: 2-2. File Cache의 Image를 지워 주자.
		Check_Delete_FileCache();
	}

	//==================================================================
	// NOTE: File Cache on/off 관련 함수
	//==================================================================
	
	// NOTE: 해당 ID에 해당하는 데이터 파일을 읽어들이자.
	public boolean Load_Data_File( String szADID, String Img_URL ) 
	{
		boolean bResult = false;

        String data_filename = szADID + ".dat";

		File file = new File(m_szFilePath + data_filename);
		if ( file.exists() == true )
		{
			// INFO: ObjectRead
	        try 
	        {
	        	// INFO: 데이터를 읽어들인다.
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_szFilePath + data_filename));
				String InURL = (String)in.readObject();
				in.close();

				// INFO: 해당하는 데이터에 대한 URL 값이 바뀌었나 안바뀌었나를 비교하자.
    			if ( Img_URL.compareTo(InURL) == 0 )
    				bResult = true;
	        } 
	        catch(Exception e) 
	        {
				Log.d( "AdCronyLib", "AdCronyBitmapThread Load_Data_File exception " + e.getMessage() );
	            e.printStackTrace();
	        }
		}
		
		return ( bResult );
	}
	
	// NOTE: 해당 파일에 데이터를 Write 하자.
	public void Save_Data_File( String szADID, String Img_URL, String EndDay ) 
	{
        // NOTE: ObjectWrite
        String data_filename = szADID + ".dat";
        
		File file = new File(m_szFilePath);
		if ( file.exists() == false )
			file.mkdirs();	
		
        try 
        {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_szFilePath + data_filename));
	    	out.writeObject(Img_URL);
	    	out.writeObject(EndDay);
	        out.flush();
	        out.close();
	
        } 
        catch(Exception e) 
        {
			Log.d( "AdCronyLib", "AdCronyBitmapThread Save_Data_File exception " + e.getMessage() );
            e.printStackTrace();
        }
	}

	// NOTE: 해당 Bitmap을 해당 파일 경로에 저장한다.
	public void Save_BitmapToFileCache( Bitmap bitmap, String szADID ) 
	{
		String img_filename = szADID + ".img";
        OutputStream out = null;
        
		File file = new File(m_szFilePath);
		if ( file.exists() == false )
			file.mkdirs();	
		File fileCacheItem = new File(m_szFilePath + img_filename);

        try 
        {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
		
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } 
        catch (Exception e) 
        {
			Log.d( "AdCronyLib", "AdCronyBitmapThread Save_BitmapToFileCache1 exception " + e.getMessage() );
    	    e.printStackTrace();
        }
        finally 
        {
    	    try 
    	    {
    	    	if ( out != null )
    	    	{
    	    		out.flush();
    	    		out.close();
    	    	}
    	    } 
    	    catch (IOException e) 
    	    {
				Log.d( "AdCronyLib", "AdCronyBitmapThread Save_BitmapToFileCache2 exception " + e.getMessage() );
    	        e.printStackTrace();
    	    }
        }
	}
	
	// NOTE: 해당 ID에 해당하는 Bitmap 파일을 Loading 한다.
	public Bitmap Load_BitmapToFileCache( String szADID )
	{
		String img_filename = szADID + ".img";

		Bitmap bmp = BitmapFactory.decodeFile(m_szFilePath + img_filename);
		
		return ( bmp );
	}
	
	// NOTE: 해당 파일에 대한 이미지 파일을 삭제한다.
	public void Delete_BitmapToFileCache( String szADID ) 
	{
		String img_filename = szADID  + ".img";

		try
        { 
        	File file = new File(m_szFilePath);
			File flist[] = file.listFiles(); 
			for(int i=0; i <flist.length; i++)
			{
				String fname = flist[i].getName();
				if( fname.equals(img_filename) )
					flist[i].delete();
			}
			
        } 
        catch(Exception e) 
        {
			Log.d( "AdCronyLib", "AdCronyBitmapThread Delete_BitmapToFileCache exception " + e.getMessage() );
            e.printStackTrace();
        }
	}
	
	// NOTE: 해당 File Cache에 오늘 날짜로 계산해서 읽기를 더 이상 해주지 않는 파일들은 모두 삭제한다.
	public void Check_Delete_FileCache( ) 
	{
	    Calendar calendar = Calendar.getInstance();
	    int year = calendar.get(Calendar.YEAR);
	    int month = calendar.get(Calendar.MONTH)+1;
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    
	    String now_date = String.format("%d%02d%02d",year,month,day);

		// NOTE: 이 함수는 무조건 한번은 지나가면서 확인을 해 준다.
	    if ( m_bCheck_Delete == true )
			return;
	    
	    m_bCheck_Delete = true;

		try
        { 
        	File file = new File(m_szFilePath);
			File flist[] = file.listFiles(); 
			for(int i=0; i <flist.length; i++)
			{
				String fname = flist[i].getName();
				int index = fname.indexOf(".dat");
				if ( index > 0 )
				{
		    		// INFO: 데이터를 읽어들인다.
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_szFilePath + fname));
					String inURL = (String)in.readObject();
					String InEndDay = (String)in.readObject();
					in.close();
					
					if ( InEndDay.compareTo(now_date) < 0 )
					{
						String szADID = fname.substring( 0, index );
						flist[i].delete();
						Delete_BitmapToFileCache( szADID );
					}
				}
			}
			
        } 
        catch(Exception e) 
        {
			Log.d( "AdCronyLib", "AdCronyBitmapThread Check_Delete_FileCache exception " + e.getMessage() );
            e.printStackTrace();
        }
	}
}
