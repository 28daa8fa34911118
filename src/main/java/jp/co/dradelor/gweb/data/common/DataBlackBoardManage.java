/*
 * Holds one blackboard definition record as six strings: an identifier, a display name, a
 * definition file name and three thumbnail image names, one for each board colour (green, white
 * and black). An instance starts with every field set to the empty string, or is filled by
 * position from a string array, and is then read and changed through plain getters and setters.
 * toString yields only the name.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

public class DataBlackBoardManage implements Serializable {

	private static final long serialVersionUID = 1L;

	//黒板管理情報
	private String	mBLACKBOARD_ID;					//< 黒板ID
	private String	mBLACKBOARD_NM;					//< 黒板名称
	private String	mBLACKBOARD_XML;				//< 黒板定義ファイル名
	private String	mBLACKBOARD_IMG_G;				//< 黒板サムネイル画像(緑)
	private String	mBLACKBOARD_IMG_W;				//< 黒板サムネイル画像(白)
	private String	mBLACKBOARD_IMG_B;				//< 黒板サムネイル画像(黒)

	/**
	 * コンストラクタ
	 */
	public DataBlackBoardManage(){
		// Every field starts as "" rather than null, so each getter returns a non-null value until
		// a setter stores null.
		mBLACKBOARD_ID = "";
		mBLACKBOARD_NM = "";
		mBLACKBOARD_XML = "";
		mBLACKBOARD_IMG_G = "";
		mBLACKBOARD_IMG_W = "";
		mBLACKBOARD_IMG_B = "";
	}

	/**
	 * コンストラクタ
	 * @param values ID, 名称, 定義ファイル, 画像(緑), 画像(白), 画像(黒) の順
	 */
	public DataBlackBoardManage(String[] values){
		// Each field is read from its position only when the array is long enough. For example,
		// {"B1","Board"} gives ID "B1", name "Board" and "" for the other four fields. Elements
		// past index 5 are ignored, a null array throws NullPointerException, and null elements
		// are stored as null.
		mBLACKBOARD_ID = values.length > 0 ? values[0] : "";
		mBLACKBOARD_NM = values.length > 1 ? values[1] : "";
		mBLACKBOARD_XML = values.length > 2 ? values[2] : "";
		mBLACKBOARD_IMG_G = values.length > 3 ? values[3] : "";
		mBLACKBOARD_IMG_W = values.length > 4 ? values[4] : "";
		mBLACKBOARD_IMG_B = values.length > 5 ? values[5] : "";
	}

	/**
	 * toString
	 */
	@Override
	public String toString() {
		// Only the name is returned, so a default instance prints as an empty string and two
		// records with equal names print alike.
		return mBLACKBOARD_NM;
	}

	/////////////////////////////////////////////////////////////
    // getter / setter
    /////////////////////////////////////////////////////////////

    /**
	 * get:黒板ID
	 */
	public String getBLACKBOARD_ID() {
		return mBLACKBOARD_ID;
	}

	/**
	 * set:黒板ID
	 */
	public void setBLACKBOARD_ID(String pBLACKBOARD_ID) {
		// Setters store the value exactly as given, with no trimming or null check, so null can
		// replace the "" default.
		mBLACKBOARD_ID = pBLACKBOARD_ID;
	}

	/**
	 * get:黒板名称
	 */
	public String getBLACKBOARD_NM() {
		return mBLACKBOARD_NM;
	}

	/**
	 * set:黒板名称
	 */
	public void setBLACKBOARD_NM(String pBLACKBOARD_NM) {
		mBLACKBOARD_NM = pBLACKBOARD_NM;
	}

	/**
	 * get:XML定義ファイル
	 */
	public String getBLACKBOARD_XML() {
		return mBLACKBOARD_XML;
	}

	/**
	 * set:XML定義ファイル
	 */
	public void setBLACKBOARD_XML(String pBLACKBOARD_XML) {
		mBLACKBOARD_XML = pBLACKBOARD_XML;
	}

	/**
	 * get:サムネイル画像(緑)
	 */
	public String getBLACKBOARD_IMG_G() {
		return mBLACKBOARD_IMG_G;
	}

	/**
	 * set:サムネイル画像(緑)ファイル名
	 */
	public void setBLACKBOARD_IMG_G(String pBLACKBOARD_IMG_G) {
		mBLACKBOARD_IMG_G = pBLACKBOARD_IMG_G;
	}

	/**
	 * get:サムネイル画像(白)
	 */
	public String getBLACKBOARD_IMG_W() {
		return mBLACKBOARD_IMG_W;
	}

	/**
	 * set:サムネイル画像(白)ファイル名
	 */
	public void setBLACKBOARD_IMG_W(String pBLACKBOARD_IMG_W) {
		mBLACKBOARD_IMG_W = pBLACKBOARD_IMG_W;
	}

	/**
	 * get:サムネイル画像(黒)
	 */
	public String getBLACKBOARD_IMG_B() {
		return mBLACKBOARD_IMG_B;
	}

	/**
	 * set:サムネイル画像(黒)ファイル名
	 */
	public void setBLACKBOARD_IMG_B(String pBLACKBOARD_IMG_B) {
		mBLACKBOARD_IMG_B = pBLACKBOARD_IMG_B;
	}
}
