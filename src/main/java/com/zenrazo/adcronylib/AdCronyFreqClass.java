/*
 * Holds one ad's frequency record as a serializable value: the ad id, a count, a frequency-expiry
 * number and two day strings, all set once by the constructor and read by same-package code.
 */
package com.zenrazo.adcronylib;

import java.io.Serializable;

/**
 * One frequency record of AdCronyFreqMgr, stored in img_cache/Freq.frq.
 */
public class AdCronyFreqClass implements Serializable
{
	private static final long serialVersionUID = 1L;

	String szADID;
	int iCount;
	int iFreqExp;
	String szENDDAY;
	String szSHOW_DAY;

	public AdCronyFreqClass(String szADID, int iCount, int iFreqExp, String szENDDAY, String szSHOW_DAY)
	{
		this.szADID = szADID;
		this.iCount = iCount;
		this.iFreqExp = iFreqExp;
		this.szENDDAY = szENDDAY;
		this.szSHOW_DAY = szSHOW_DAY;
	}
}
