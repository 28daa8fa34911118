/*
 * Holds one log entry as a name and value string pair; both start as empty strings unless a name
 * is given to the constructor.
 */
package jp.co.dradelor.gweb.common.util;

public class LogItem {
	
	private String mItemNm;
	private String mItemVal;
	
	public LogItem() {
		mItemNm = "";
		mItemVal = "";
	}
	
	public LogItem(String pItemNm)
	{
		mItemNm = pItemNm;
		mItemVal = "";
	}
	
	public void setItemNm(String pItemNm)
	{
		mItemNm = pItemNm;
	}
	
	public void setItemVal(String pItemVal)
	{
		mItemVal = pItemVal;
	}
	
	public String getItemNm()
	{
		return mItemNm;
	}
	
	public String getItemVal()
	{
		return mItemVal;
	}
	
}
