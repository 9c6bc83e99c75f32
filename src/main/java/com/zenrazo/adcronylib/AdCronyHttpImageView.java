package com.zenrazo.adcronylib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at a URL (a web address or a class-path resource) as a Bitmap.
 * GetBitmap() gives null when there is no URL, it cannot be read, or its data is no image.
 */
public class AdCronyHttpImageView
{
	Bitmap m_pBitmap = null;

	public AdCronyHttpImageView(URL pUrl)
	{
		Load(pUrl);
	}

	public AdCronyHttpImageView(String szUrl)
	{
		try
		{
			Load(new URL(szUrl));
		}
		catch(Exception e)
		{
			Log.d("AdCronyLib", "AdCronyHttpImageView exception " + e.getMessage());
		}
	}

	void Load(URL pUrl)
	{
		if( pUrl == null ) return;

		try
		{
			InputStream in = pUrl.openStream();
			m_pBitmap = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch(Exception e)
		{
			Log.d("AdCronyLib", "AdCronyHttpImageView exception " + e.getMessage());
		}
	}

	public Bitmap GetBitmap()
	{
		return m_pBitmap;
	}
}
