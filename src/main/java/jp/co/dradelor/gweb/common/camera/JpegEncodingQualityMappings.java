package jp.co.dradelor.gweb.common.camera;

import java.util.HashMap;

/**
 * 写真画質の設定値 (R.array.camera_pref_jpegquality_entryvalues) を JPEG の品質 (1～100) に対応付ける。
 */
public class JpegEncodingQualityMappings {

	/** 設定値に無い場合の品質 */
	private static final int DEFAULT_QUALITY = 85;

	private static final HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();

	static {
		mHashMap.put("normal", 75);
		mHashMap.put("fine", 85);
		mHashMap.put("superfine", 95);
	}

	/**
	 * 画質の設定値から JPEG の品質を返す。
	 * @param pQuality 設定値 (superfine / fine / normal)
	 * @return 品質 (1～100)
	 */
	public static int getQualityNumber(String pQuality) {
		Integer quality = mHashMap.get(pQuality);
		if (quality == null) {
			return DEFAULT_QUALITY;
		}
		return quality;
	}
}
