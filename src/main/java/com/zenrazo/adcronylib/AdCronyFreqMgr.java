package com.zenrazo.adcronylib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps how often each ad was shown and stores the records in img_cache/Freq.frq.
 */
public class AdCronyFreqMgr
{
	Context m_pContext;
	String m_szFilePath;
	
	ArrayList<AdCronyFreqClass> m_list;
	
	public AdCronyFreqMgr(Context pContext)
	{
		m_pContext = pContext;
		m_list = new ArrayList<AdCronyFreqClass>();
		m_szFilePath = m_pContext.getFilesDir()+"/img_cache/";
		
		// Expired records are pruned right after loading.
		LoadFreqData();
		Check_DeleteFreqData();
	}
	
	//Freq.frq 를 Load합니다.
	public void LoadFreqData()
	{
		//Freq.frq를 읽어와서 List에 관리합니다.
		String szFileName = "Freq.frq";
		File file = new File(m_szFilePath+szFileName);
		if(file.exists())
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_szFilePath+szFileName)))
			{
				// The loop ends when reading past the last object throws an IOException, which is
				// caught here after the stream is closed.
				for(;;)
				{
					AdCronyFreqClass pFind = (AdCronyFreqClass)in.readObject();
					if(pFind == null)
						break;
					m_list.add(pFind);
				}
			} 
			catch(ClassNotFoundException e) {} 
			catch(IOException e) {}
		}
	}
	
	//Freq.frq 를 Save합니다.
	public void SaveFreqData()
	{
		//List에 있는 데이터를 Freq.frq에 저장합니다.
		String szFileName = "Freq.frq";
		File file = new File(m_szFilePath);
		if(file.exists() == false)
			file.mkdirs();
		try 
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_szFilePath+szFileName));
			for(int i = 0; i < m_list.size(); i++)
			{
				AdCronyFreqClass pFind = m_list.get(i);
				out.writeObject(pFind);
			}
			out.flush();
			out.close();
		} 
		catch(Exception e) 
		{
			Log.d("AdCronyLib", "AdCronyFreqMgr SaveFreqData exception "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	//Freq를 예쁘게 포장한후 String 형태로 돌려줍니다.
	public String GetFreqData()
	{
		// Only ads with a count above 0 are listed, e.g. "; f_A1=3; ". An empty list gives "; ".
		String szFreqData = "; ";
		for(int i = 0; i < m_list.size(); i++)
		{
			AdCronyFreqClass pFind = m_list.get(i);
			if(pFind.iCount > 0)
				szFreqData += "f_"+pFind.szADID+"="+pFind.iCount+"; ";
		}
		return szFreqData;
	}
	
	//Freq 기록을 추가시킵니다.
	public void AddFreqData(String szADID, int iFreqExp, String szENDDAY)
	{
		for(int i = 0; i < m_list.size(); i++)
		{
			AdCronyFreqClass pFind = m_list.get(i);
			if(pFind.szADID.compareTo(szADID) == 0)
			{
				//기간 설정에 대한 값이 변경될 경우를 위해 날짜에 대해 Update하거나 삭제 추가합니다.
				if(pFind.iFreqExp == iFreqExp && pFind.szENDDAY.compareTo(szENDDAY) == 0)
				{
					UpdateFreqData(pFind);
					return;
				}
				else
				{
					m_list.remove(pFind);
					// Stops right after the remove so the loop never reads the changed list.
					break;
				}
			}
		}
		m_list.add(new AdCronyFreqClass(szADID, 1, iFreqExp, szENDDAY, GetNowDate()));
		SaveFreqData();
	}
	
	//Frequency를 하나 증가시킵니다.
	public void UpdateFreqData(AdCronyFreqClass pFreqNode)
	{
		pFreqNode.iCount++;
		SaveFreqData();
	}
	
	//현재 날짜를 돌려줍니다.
	public String GetNowDate()
	{
		//String으로 (yyyyMMdd) 형식으로 기록됨.
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH starts at 0. Zero-padded yyyyMMdd text sorts in date order, so compareTo
        // works as a date comparison.
        return String.format("%d%02d%02d", year, month+1, day);
	}
	
	//기간이 지난 날짜에 대해서는 Freq를 삭제합니다.
	public void Check_DeleteFreqData()
	{
		String szNowDate = GetNowDate();
		boolean bSave = false;
		for(int i = 0; i < m_list.size(); )
		{
			AdCronyFreqClass pFind = m_list.get(i);
			// Type 1 expires after its show day, type 2 after its end day; other types are never
			// removed.
			if(pFind.iFreqExp == 1)
			{
				if(pFind.szSHOW_DAY.compareTo(szNowDate) < 0)
				{
					m_list.remove(pFind);
					bSave = true;
					// i is not advanced, because the next record has shifted into slot i.
					continue;
				}
			}
			else if(pFind.iFreqExp == 2)
			{
				if(pFind.szENDDAY.compareTo(szNowDate) < 0)
				{
					m_list.remove(pFind);
					bSave = true;
					continue;
				}
			}
			i++;
		}
		if(bSave == true)
			SaveFreqData();
	}

}
