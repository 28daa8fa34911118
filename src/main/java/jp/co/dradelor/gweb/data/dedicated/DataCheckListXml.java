/*
 * Takes up to five lists of parsed check-list data from a map keyed by fixed lowercase names and
 * exposes them through getters and setters. A list whose key is absent stays null, and all five
 * stay null when the map is null, so callers must check before use. getmSubDataList reads the data
 * list to build spinner items for one category code.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class DataCheckListXml implements  Serializable {
	/**
	 *  serial versionUID（初期値） 
	 */
	private static final long serialVersionUID = 1L;
	// 包括フォルダ設定用
	private final String CHECK_LIST = "checklist";
	private final String DATA_LIST = "datalist";
	private final String CHECK_GROUP = "checkgroup";
	private final String CHECK_VERSION = "checkversion";
	private final String DETAIL_ITEM = "detailitem";

	private LinkedList<Object> mCheckGroupList = null;
	private LinkedList<Object> mCheckList = null;
	private LinkedList<Object> mDataList = null;
	private LinkedList<Object> mCheckVersionList = null;
	private LinkedList<Object> mDetailItemList = null;

	/**
	 * コンストラクタ
	 */
	public DataCheckListXml(HashMap<?,?> mXmlListData) {
		// Each present value is cast to LinkedList, and a value of another type throws
		// ClassCastException at construction. Element types are not checked until the lists are
		// used.
		super();
		
		// RootNodeDataTypeが解析できていた場合
		if (mXmlListData != null) {
			// CheckGroup取り出し
			if(mXmlListData.containsKey(CHECK_GROUP))
				mCheckGroupList = (LinkedList<Object>) mXmlListData.get(CHECK_GROUP);
			// DataList取り出し
			if(mXmlListData.containsKey(DATA_LIST))
				mDataList = (LinkedList<Object>) mXmlListData.get(DATA_LIST);
			// CheckList取り出し
			if(mXmlListData.containsKey(CHECK_LIST))
				mCheckList = (LinkedList<Object>) mXmlListData.get(CHECK_LIST);
			// CHECK_VERSION取り出し
			if(mXmlListData.containsKey(CHECK_VERSION))
				mCheckVersionList = (LinkedList<Object>) mXmlListData.get(CHECK_VERSION);
			// DETAIL_ITEM取り出し
			if(mXmlListData.containsKey(DETAIL_ITEM))
				mDetailItemList = (LinkedList<Object>) mXmlListData.get(DETAIL_ITEM);
		}
	}
	
	/**
	 * @return 包括フォルダ用の配列
	 */
	public LinkedList<Object> getmCheckGroupList() {
		return mCheckGroupList;
	}
	/**
	 * @param 包括フォルダ用の配列 
	 */
	public void setmCheckGroupList(LinkedList<Object> mCheckGroupList) {
		this.mCheckGroupList = mCheckGroupList;
	}
	
	/**
	 * 項目確認用 
	 */
	public LinkedList<Object> getmCheckList() {
		return mCheckList;
	}
	/**
	 * @param 項目確認用
	 */
	public void setmCheckList(LinkedList<Object> mCheckList) {
		this.mCheckList = mCheckList;
	}
	
	/**
	 * 項目確認データ用
	 */
	public LinkedList<Object> getmDataList() {
		return mDataList;
	}

	/**
	 * 項目確認データ（配下）
	 */
	public ArrayList<DataCheckListSpinnerItem> getmSubDataList(String kbn) {
		ArrayList<DataCheckListSpinnerItem> rtnlist = new ArrayList<DataCheckListSpinnerItem>();
		// Entries with the same kbn must sit next to each other, because collecting stops at the
		// first mismatch after a match. With kbns A, B, B, C, B and kbn "B", only the items at
		// positions 1 and 2 come back; no match gives an empty list. mDataList must be non-null
		// and hold DataCheckListDataList objects, or this loop throws.
		for(int i = 0; i < mDataList.size(); i++) {
			DataCheckListDataList dcldl = (DataCheckListDataList)mDataList.get(i);
			
			// If getmKbn returns null for an entry, this call throws NullPointerException.
			if(dcldl.getmKbn().equals(kbn)) {
				rtnlist.add(new DataCheckListSpinnerItem(dcldl.getmCode(), dcldl.getmName()));
			}
			else {
				// 配下のものを検索時で配下にならなくなったら終了
				if(rtnlist.isEmpty() == false) {
					return rtnlist;
				}
			}
		}
		
		return rtnlist;
	}
	
	/**
	 * 項目確認用データ
	 */
	public void setmDataList(LinkedList<Object> mDataList) {
		this.mDataList = mDataList;
	}
	
	/**
	 * バージョン情報格納用
	 */
	public LinkedList<Object> getmCheckVersionList() {
		return mCheckVersionList;
	}
	
	/**
	 * バージョン情報格納用
	 */
	public void setmCheckVersionList(LinkedList<Object> mCheckVersionList) {
		this.mCheckVersionList = mCheckVersionList;
	}
	
	/**
	 * 明細ITEM用
	 */
	public LinkedList<Object> getmDetailItemList() {
		return mDetailItemList;
	}
	
	/**
	 * 明細ITEM用
	 */
	public void setmDetailItemList(LinkedList<Object> mDetailItemList) {
		this.mDetailItemList = mDetailItemList;
	}
}
