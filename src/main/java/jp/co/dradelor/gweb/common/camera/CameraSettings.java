/*
 * Builds the data for the camera settings screens and saves defaults. upgradePreferences fills in
 * any missing keys from string-resource defaults. getPreferences turns paired entry and value
 * array resources into ListPreference objects keyed by setting key. It keeps only the values that
 * the camera parameters report, and it rebuilds the flash and self-timer icon lists held in
 * fields. ensureCameraPictureSize picks and stores a picture size when none is saved, then applies
 * it to the parameters. Sizes are compared as "widthxheight" strings, the same form getPreferences
 * builds for filtering.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.picture.R;

/**
 * カメラの設定項目 (プリファレンス) を扱う。<br>
 * 設定項目の選択肢は配列リソースから作り、カメラが対応しているものに絞る。
 * 設定値はパッケージ名のプリファレンスに保存する。
 */
@SuppressWarnings("deprecation")
public class CameraSettings {

	public static final String KEY_PICTURE_SIZE = "camera_pref_picturesize";
	public static final String KEY_FOCUS_MODE = "camera_pref_focusmode";
	public static final String KEY_FLASH_MODE = "camera_pref_flashmode";
	public static final String KEY_JPEG_QUALITY = "camera_pref_jpegquality";
	public static final String KEY_SELF_TIMER = "camera_pref_selftimer";
	public static final String KEY_ORIENTATION = "camera_pref_orientation";

	/** フラッシュモードのアイコン (getPreferences のフラッシュモードの選択肢と同じ並び) */
	List<Drawable> mFlashmodeIcons;
	/** セルフタイマーのアイコン (セルフタイマーの選択肢と同じ並び、最後がオフ) */
	List<Drawable> mSelftimerIcons;

	private final Context mContext;

	/**
	 * コンストラクタ
	 * @param pContext Context (カメラ画面)
	 */
	public CameraSettings(Context pContext) {
		mContext = pContext;
		mFlashmodeIcons = new ArrayList<Drawable>();
		mSelftimerIcons = new ArrayList<Drawable>();
	}

	/**
	 * 未設定の設定項目に既定値を書き込む (写真サイズは ensureCameraPictureSize で決める)。
	 * @param pPreferences パッケージ名のプリファレンス
	 */
	public void upgradePreferences(SharedPreferences pPreferences) {
		// Each row is {key, default}. Only keys absent from the preferences are written, so values
		// already chosen are kept.
		String[][] defaults = {
				{KEY_FLASH_MODE, mContext.getString(R.string.camera_pref_flashmode_default)},
				{KEY_FOCUS_MODE, mContext.getString(R.string.camera_pref_focusmode_default)},
				{KEY_JPEG_QUALITY, mContext.getString(R.string.camera_pref_jpegquality_default)},
				{KEY_SELF_TIMER, mContext.getString(R.string.camera_pref_selftimer_default)},
				{KEY_ORIENTATION, mContext.getString(R.string.camera_pref_orientation_default)},
		};
		SharedPreferences.Editor editor = pPreferences.edit();
		boolean changed = false;
		for (String[] keyValue : defaults) {
			if (!pPreferences.contains(keyValue[0])) {
				editor.putString(keyValue[0], keyValue[1]);
				changed = true;
			}
		}
		// Commits only when at least one key was added, so nothing is written when every key
		// already exists.
		if (changed) {
			editor.commit();
		}
	}

	/**
	 * 設定画面・カメラ画面で使う設定項目を作る。<br>
	 * 写真サイズ・フォーカスモード・フラッシュモードはカメラが対応しているものに絞り、
	 * 一つも無い項目は入れない。フラッシュモード・セルフタイマーのアイコンも作り直す。
	 * @param pParameters カメラのパラメータ
	 * @param pDirection 画面の向き (true: 反転レイアウト camera2 のアイコンを使う)
	 * @param pOrientation 撮影方向 (選択肢には影響しない)
	 * @return 設定キー → ListPreference
	 */
	public HashMap<String, ListPreference> getPreferences(Camera.Parameters pParameters, boolean pDirection, boolean pOrientation) {
		HashMap<String, ListPreference> preferences = new HashMap<String, ListPreference>();

		// 写真サイズ
		List<String> supportedSizes = new ArrayList<String>();
		// Sizes become "widthxheight" strings, e.g. 1600 by 1200 gives "1600x1200", so they can be
		// matched against the picture-size entry values. A null list leaves this empty. An empty
		// list filters out every entry, so no picture-size preference is added.
		List<Camera.Size> sizes = pParameters.getSupportedPictureSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				supportedSizes.add(size.width + "x" + size.height);
			}
		}
		addPreference(preferences, KEY_PICTURE_SIZE, R.array.camera_pref_picturesize_entries,
				R.array.camera_pref_picturesize_entryvalues, supportedSizes, null);

		// フォーカスモード
		addPreference(preferences, KEY_FOCUS_MODE, R.array.camera_pref_focusmode_entries,
				R.array.camera_pref_focusmode_entryvalues, pParameters.getSupportedFocusModes(), null);

		// フラッシュモード (アイコンも一緒に絞る)
		List<Drawable> flashIcons = loadIcons(pDirection ? R.array.camera_pref_flashmode2_icons
				: R.array.camera_pref_flashmode_icons);
		// A null flash list is replaced by an empty one, so a camera without flash modes gets no
		// flash preference and an empty icon list. Passing null would instead keep every option.
		List<String> supportedFlash = pParameters.getSupportedFlashModes();
		// The icons come back filtered in step with the kept entries, so index n of
		// mFlashmodeIcons matches the n-th choice of the flash preference.
		mFlashmodeIcons = addPreference(preferences, KEY_FLASH_MODE, R.array.camera_pref_flashmode_entries,
				R.array.camera_pref_flashmode_entryvalues, supportedFlash == null ? new ArrayList<String>() : supportedFlash,
				flashIcons);

		// 写真画質・セルフタイマー・撮影方向 (絞らない)
		addPreference(preferences, KEY_JPEG_QUALITY, R.array.camera_pref_jpegquality_entries,
				R.array.camera_pref_jpegquality_entryvalues, null, null);
		// Passing null as the supported list keeps every entry of the array.
		addPreference(preferences, KEY_SELF_TIMER, R.array.camera_pref_selftimer_entries,
				R.array.camera_pref_selftimer_entryvalues, null, null);
		addPreference(preferences, KEY_ORIENTATION, R.array.camera_pref_orientation_entries,
				R.array.camera_pref_orientation_entryvalues, null, null);

		// The self-timer icons are loaded whole, in the same order as the unfiltered self-timer
		// choices.
		mSelftimerIcons = loadIcons(pDirection ? R.array.camera_pref_selftimer2_icons
				: R.array.camera_pref_selftimer_icons);

		return preferences;
	}

	/**
	 * 写真サイズをカメラに設定する。<br>
	 * 未設定の場合は、配列リソースの写真サイズのうちカメラが対応している最初のもの
	 * (一つも無ければ最初のもの) をプリファレンスに保存する。
	 * 設定値にカメラが対応していない場合はカメラのサイズのままとする (撮影後に縮小する)。
	 * @param pContext Context
	 * @param pParameters カメラのパラメータ
	 * @param pPrefPicSize プリファレンスの写真サイズ ("幅x高さ") または null
	 */
	public void ensureCameraPictureSize(Context pContext, Camera.Parameters pParameters, String pPrefPicSize) {
		List<Camera.Size> supported = pParameters.getSupportedPictureSizes();

		// With no saved size, walks the picture-size values in resource order and takes the first
		// one the camera supports. For example, with values {"3264x2448", "1600x1200"} and a
		// camera offering only 1600x1200, "1600x1200" is chosen. If none match, the first value is
		// stored anyway; an empty array stores nothing and returns.
		if (pPrefPicSize == null) {
			String[] candidates = pContext.getResources().getStringArray(R.array.camera_pref_picturesize_entryvalues);
			String selected = null;
			for (String candidate : candidates) {
				if (findSize(supported, candidate) != null) {
					selected = candidate;
					break;
				}
			}
			if (selected == null && candidates.length > 0) {
				selected = candidates[0];
			}
			if (selected == null) {
				return;
			}
			// The choice is saved under the package-name preferences, so later calls and the
			// settings screen read the same value.
			SharedPreferences preferences = pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE);
			preferences.edit().putString(KEY_PICTURE_SIZE, selected).commit();
			pPrefPicSize = selected;
		}

		// A stored size the camera does not list leaves the parameters' current picture size
		// unchanged.
		Camera.Size size = findSize(supported, pPrefPicSize);
		if (size != null) {
			pParameters.setPictureSize(size.width, size.height);
		}
	}

	/**
	 * "幅x高さ" に一致する対応サイズを探す。
	 */
	private static Camera.Size findSize(List<Camera.Size> pSupported, String pSize) {
		// A null list or a null size counts as no match.
		if (pSupported == null || pSize == null) {
			return null;
		}
		for (Camera.Size size : pSupported) {
			if (pSize.equals(size.width + "x" + size.height)) {
				return size;
			}
		}
		return null;
	}

	/**
	 * 配列リソースから ListPreference を作って加える。
	 * @param pSupported 絞り込む値 (null は絞らない)。絞った結果が空なら加えない
	 * @param pIcons 選択肢と並びが同じアイコン (null 可)
	 * @return 絞り込んだアイコン (加えなかった場合は空)
	 */
	private List<Drawable> addPreference(HashMap<String, ListPreference> pPreferences, String pKey, int pEntriesId,
			int pEntryValuesId, List<String> pSupported, List<Drawable> pIcons) {
		Resources res = mContext.getResources();
		String[] entries = res.getStringArray(pEntriesId);
		String[] entryValues = res.getStringArray(pEntryValuesId);

		List<String> filteredEntries = new ArrayList<String>();
		List<String> filteredValues = new ArrayList<String>();
		List<Drawable> filteredIcons = new ArrayList<Drawable>();
		// Walks the value array, not the label array. A missing label at the same index falls back
		// to the value itself, and an icon is copied only when one exists at that index.
		for (int i = 0; i < entryValues.length; i++) {
			if (pSupported == null || pSupported.contains(entryValues[i])) {
				filteredEntries.add(i < entries.length ? entries[i] : entryValues[i]);
				filteredValues.add(entryValues[i]);
				if (pIcons != null && i < pIcons.size()) {
					filteredIcons.add(pIcons.get(i));
				}
			}
		}
		// When nothing is left, no preference is put into the map and the caller gets an empty
		// icon list.
		if (filteredValues.isEmpty()) {
			return new ArrayList<Drawable>();
		}

		ListPreference preference = new ListPreference(mContext);
		preference.setKey(pKey);
		preference.setEntries(filteredEntries.toArray(new String[filteredEntries.size()]));
		preference.setEntryValues(filteredValues.toArray(new String[filteredValues.size()]));
		pPreferences.put(pKey, preference);

		return filteredIcons;
	}

	/**
	 * アイコンの配列リソースを読み込む。
	 */
	private List<Drawable> loadIcons(int pArrayId) {
		List<Drawable> icons = new ArrayList<Drawable>();
		// The TypedArray is recycled in finally, so it is returned even if loading a drawable
		// throws.
		TypedArray array = mContext.getResources().obtainTypedArray(pArrayId);
		try {
			for (int i = 0; i < array.length(); i++) {
				icons.add(array.getDrawable(i));
			}
		} finally {
			array.recycle();
		}
		return icons;
	}
}
