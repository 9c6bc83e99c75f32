package com.zenrazo.adcronylib;

public interface AdCronyListener 
{
	/** Load failed */
	public void onFailed_AdCrony  	  (AdCronyLib AdCrony, String szError);
	/** Left button click */
	public void onClick_LeftButton_AdCrony (AdCronyLib AdCrony);
	/** Right button click */
	public void onClick_RightButton_AdCrony(AdCronyLib AdCrony);
	/** Close click */
	public void onClose_AdCrony  	      (AdCronyLib AdCrony);
	public void onRecv_AdCrony (AdCronyLib AdCrony, int iAdType, String szIMG_URL, String szLink_URL, String szADDes1, String szADDes2);
}
