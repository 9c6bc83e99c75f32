/*
 * Fetches one ad response on a background thread, flattens its XML into a key-to-text map, and
 * reports back through the owning AdCronyLib. The constructor records the request, creates a
 * Handler on the calling thread and starts the thread at once, so run begins before the caller
 * gets the object back. run fills m_Map from the leaf elements and then posts Load_Complete or
 * Load_Failed through the Handler, so the AdCronyLib callbacks run on the constructing thread. The
 * getters read m_Map after that.
 */
package com.zenrazo.adcronylib;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AdCronyHttpURL extends Thread
{
	/**
	 * Name of the most recently started element; endElement compares against it so that only leaf
	 * elements are kept.
	 */
	String 				m_strElement = "";
	/**
	 * Text gathered for that element; characters may arrive in several chunks, so it is appended
	 * to rather than replaced.
	 */
	String 				m_strData = "";
	
	HashMap <String, String>  m_Map = null;
	AdCronyLib				  m_pAdCronyLib = null;
	
	String    				m_szURL = null;
	String    				m_szParameter = null;
	String    				m_szCookie = null;
	int    					m_iThread_Index = 0;
	
	Handler m_pHandler;
	
	public AdCronyHttpURL(AdCronyLib pAdCronyLib, String szURL, String szParameter, String szCookie, int iThread_Index) 
	{
		m_pAdCronyLib = pAdCronyLib;
		m_szURL = szURL;
		m_szParameter = szParameter;
		m_szCookie = szCookie;
		m_iThread_Index = iThread_Index;
		
		// new Handler() binds to the Looper of the thread running this constructor, and that is
		// where the result callbacks run.
		m_pHandler = new Handler();
		this.start();
	}
	
	@Override public void run() 
	{
		if( m_Map == null ) m_Map = new HashMap<String, String>();
		
		try
		{
			URL url = new URL(m_szURL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if( conn != null )
			{
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestProperty("Cookie", m_szCookie);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
				bw.write(m_szParameter);
				bw.flush();
				bw.close();
				
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
				InputSource is = new InputSource(br);
				
				DefaultHandler xmlHandler = new DefaultHandler() 
				{
					@Override public void startDocument() { m_Map.clear(); }
					@Override public void endDocument() {}
					
					// External entities are never fetched
					@Override public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
					
					@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
					{
						m_strElement = localName;
						m_strData = "";
					}
						
			        @Override public void endElement(String namespaceURI, String localName, String qName) 
					{
						// Only a closing tag that matches the last opened one is stored. For
						// <AD><IMG>x</IMG></AD> the map gets IMG=x, and AD is skipped because
						// m_strElement is still IMG. With duplicate leaf names, the last value
						// wins.
						if( localName.equals(m_strElement) ) m_Map.put(localName, m_strData);
					}
				   
					@Override public void characters(char[] ch, int start, int length) 
					{
						m_strData += new String(ch, start, length);
					}
				};
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				
				xr.setContentHandler(xmlHandler);
				xr.setEntityResolver(xmlHandler);
				xr.parse(is);
				
				br.close();
				conn.disconnect();

				// The success path returns here, so the fallback call below runs only after an
				// exception or a null connection.
				Load_Complete(); return;
			}
		}
		catch(Exception e)
		{
			Log.d("AdCronyLib", "AdCronyHttpURL exception " + e.getMessage());
			e.printStackTrace();
		}

		// Type 3 reports completion even when loading failed, handing AdCronyLib whatever the map
		// holds, possibly nothing. Every other type reports failure with "Etc".
		if( m_pAdCronyLib.m_iAdType == AdCronyLib.ADCRONY_TYPE_3 ) Load_Complete(); else Load_Failed();
	}
	
	void Load_Failed()
	{
		m_pHandler.post(new Runnable() { public void run() { m_pAdCronyLib.Load_Failed("Etc"); } });
	}
	
	void Load_Complete()
	{
		final AdCronyHttpURL url = this;
		m_pHandler.post(new Runnable() { public void run() { m_pAdCronyLib.Load_HttpImageView_Complete(url, m_iThread_Index); } });
	}
	
	public boolean IsData(String szKey)
	{
		return m_Map.containsKey(szKey);
	}
	
	public String GetString(String szKey)
	{
		return m_Map.get(szKey);
	}

	/**
	 * Returns 0 when the key is absent or its text does not parse as an int; for example, "abc" is
	 * logged and yields 0.
	 */
	public int GetInt(String szKey)
	{
		int iRet = 0;
		
		try
		{
			String get_str = m_Map.get(szKey);
			if( get_str != null && get_str != "" ) iRet = Integer.parseInt(get_str);
		}
		catch(NumberFormatException e)
		{
			Log.d("AdCronyLib", "GetInt exception " + e.getMessage());
			e.printStackTrace();
		}

		return iRet;
	}
}
