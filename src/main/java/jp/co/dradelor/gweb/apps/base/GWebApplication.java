package jp.co.dradelor.gweb.apps.base;

import java.util.HashMap;

import android.app.Application;

import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * アプリケーションクラス
 *
 * 画面間で共有するシステム設定、物件情報と、
 * 画面間の受け渡しデータ（グループ名、キーで管理）を保持する。
 */
public class GWebApplication extends Application {

	/** システム設定 */
	private DataSystem mDataSystem = null;

	/** 物件情報 */
	private DataInfo mDataInfo = null;

	/** 受け渡しデータ（グループ名 → キー → データ） */
	private final HashMap<String, HashMap<String, Object>> mDeliveryData = new HashMap<String, HashMap<String, Object>>();

	/**
	 * システム設定を取得します。
	 * @return システム設定
	 */
	public synchronized DataSystem getDataSystem() {
		return mDataSystem;
	}

	/**
	 * システム設定を設定します。
	 * @param pDataSystem システム設定
	 */
	public synchronized void setDataSystem(DataSystem pDataSystem) {
		mDataSystem = pDataSystem;
	}

	/**
	 * 物件情報を取得します。
	 * @return 物件情報
	 */
	public synchronized DataInfo getDataInfo() {
		return mDataInfo;
	}

	/**
	 * 物件情報を設定します。
	 * @param pDataInfo 物件情報
	 */
	public synchronized void setDataInfo(DataInfo pDataInfo) {
		mDataInfo = pDataInfo;
	}

	/**
	 * 受け渡しデータを設定します。
	 * @param pGroup グループ名
	 * @param pKey キー
	 * @param pData 受け渡しデータ
	 */
	public synchronized void setDeliveryData(String pGroup, String pKey, Object pData) {
		HashMap<String, Object> group = mDeliveryData.get(pGroup);
		if (group == null) {
			group = new HashMap<String, Object>();
			mDeliveryData.put(pGroup, group);
		}
		group.put(pKey, pData);
	}

	/**
	 * 受け渡しデータを取得します。
	 * @param pGroup グループ名
	 * @param pKey キー
	 * @return 受け渡しデータ（無い場合 null）
	 */
	public synchronized Object getDeliveryData(String pGroup, String pKey) {
		HashMap<String, Object> group = mDeliveryData.get(pGroup);
		if (group == null) {
			return null;
		}
		return group.get(pKey);
	}

	/**
	 * 受け渡しデータを解放します。
	 * @param pGroup グループ名
	 * @param pKey キー（null の場合はグループ全体）
	 */
	public synchronized void releaseDeliveryData(String pGroup, String pKey) {
		if (pKey == null) {
			mDeliveryData.remove(pGroup);
			return;
		}
		HashMap<String, Object> group = mDeliveryData.get(pGroup);
		if (group != null) {
			group.remove(pKey);
			if (group.isEmpty()) {
				mDeliveryData.remove(pGroup);
			}
		}
	}
}
