/*
 * Holds one image set's owner, identity, blackboard display settings, display name, checklist
 * reference and builder name as a serializable value object. An instance is made in one of two
 * ways: blank through the no-argument constructor, or from a string array read by position, where
 * missing, empty or unparseable entries fall back to defaults. After that, the getters and setters
 * read and replace single fields without any validation, and toString yields the image set name.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

public class DataImageSetManage implements Serializable {

	/**
	 * Java serialization checks this against the stored value when an instance is read back, so
	 * changing it stops previously serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	private String mUSERID;
	private String mUSERNAME;
	private String mIMAGESET_ID;
	private String mIMAGESET_NM;
	private String mBLACKBOARD_DISP_FLG;
	private String mBLACKBOARD_ID;
	private int mBLACKBOARD_POSITION;
	private float mBLACKBOARD_SIZE;
	private String mBLACKBOARD_COLOR;
	private String mBLACKBOARD_TEXTSIZE;
	private String mDISP_NAME;
	// チェックリスト
	private String mCHECKLIST_USERID;
	private String mCHECKLIST_ID;

	private String mBUILDER_NM;

	/**
	 * デフォルトコンストラクタ
	 */
	public DataImageSetManage() {
	    // Every string starts empty and both numbers start at zero. The array constructor differs:
	    // it defaults a missing colour and text size to "0".
	    this.mUSERID = "";
        this.mUSERNAME = "";
	    this.mIMAGESET_ID = "";
        this.mIMAGESET_NM = "";
        this.mBLACKBOARD_DISP_FLG = "";
        this.mBLACKBOARD_ID = "";
        this.mBLACKBOARD_POSITION = 0;
        this.mBLACKBOARD_SIZE = 0;
        this.mBLACKBOARD_COLOR = "";
        this.mBLACKBOARD_TEXTSIZE = "";
        this.mDISP_NAME = "";
        this.mCHECKLIST_USERID = "";
        this.mCHECKLIST_ID = "";

        mBUILDER_NM = "";
	}

	/**
	 * 配列データを元にクラスデータを生成する
	 * 要素が足りない項目は既定値になる
	 * @param pItems 各項目の文字列を並べた配列
	 */
	public DataImageSetManage(String[] pItems) {
        // Index i of pItems feeds one field in a fixed order from 0 to 13, and each element is
        // read only when the array is long enough, so a short array fills the remaining fields
        // with defaults. For example, {"U1","Name","IS01","Set","1","BB1","2","0.75"} has length 8
        // and gives position 2, size 0.75, colour and text size "0", and empty strings for indices
        // 10 to 13.
        this.mUSERID = (pItems.length > 0 ? pItems[0] : "");
        this.mUSERNAME = (pItems.length > 1 ? pItems[1] : "");
	    this.mIMAGESET_ID = (pItems.length > 2 ? pItems[2] : "");
        this.mIMAGESET_NM = (pItems.length > 3 ? pItems[3] : "");
        this.mBLACKBOARD_DISP_FLG = (pItems.length > 4 ? pItems[4] : "");
        this.mBLACKBOARD_ID = (pItems.length > 5 ? pItems[5] : "");
        // The position becomes 0 in three cases: no element 6, an empty string, or text that
        // Integer.parseInt rejects, such as "abc" or " 3" with a leading space; "3" gives 3.
        if (pItems.length <= 6) {
            this.mBLACKBOARD_POSITION = 0;
        } else if (pItems[6].equals("")) {
            this.mBLACKBOARD_POSITION = 0;
        } else {
            try {
                this.mBLACKBOARD_POSITION = Integer.parseInt(pItems[6]);
            } catch (Exception ex) {
                this.mBLACKBOARD_POSITION = 0;
            }
        }
        // Size follows the same pattern with Float.parseFloat, so "0.75" gives 0.75f and "x" gives
        // 0.
        if (pItems.length <= 7) {
            this.mBLACKBOARD_SIZE = 0;
        } else if (pItems[7].equals("")) {
            this.mBLACKBOARD_SIZE = 0;
        } else {
            try {
                this.mBLACKBOARD_SIZE = Float.parseFloat(pItems[7]);
            } catch (Exception ex) {
                this.mBLACKBOARD_SIZE = 0;
            }
        }
        // Unlike the other strings, a missing colour or text size becomes "0" rather than an empty
        // string.
        this.mBLACKBOARD_COLOR = (pItems.length > 8 ? pItems[8] : "0");
        this.mBLACKBOARD_TEXTSIZE = (pItems.length > 9 ? pItems[9] : "0");
        this.mDISP_NAME = (pItems.length > 10 ? pItems[10] : "");
        this.mCHECKLIST_USERID = (pItems.length > 11 ? pItems[11] : "");
        this.mCHECKLIST_ID = (pItems.length > 12 ? pItems[12] : "");

        // Index 13 is the last element read; any elements beyond it are ignored.
        this.mBUILDER_NM = (pItems.length > 13 ? pItems[13] : "");

	}

	@Override
	public String toString() {
		// Returns the image set name, so anything that shows this object through toString displays
		// that name, or an empty string for a blank instance.
		return this.mIMAGESET_NM;
	}

    public String getUSERID() { return mUSERID; }
    public void setUSERID(String value) { mUSERID = value; }
    public String getUSERNAME() { return mUSERNAME; }
    public void setUSERNAME(String value) { mUSERNAME = value; }
    public String getIMAGESET_ID() { return mIMAGESET_ID; }
    public void setIMAGESET_ID(String value) { mIMAGESET_ID = value; }
    public String getIMAGESET_NM() { return mIMAGESET_NM; }
    public void setIMAGESET_NM(String value) { mIMAGESET_NM = value; }

    public String getBUILDER_NM() { return mBUILDER_NM; }
    public void setBUILDER_NM(String value) { mBUILDER_NM = value; }

    public String getBLACKBOARD_DISP_FLG() {
        return mBLACKBOARD_DISP_FLG;
    }

    public String getBLACKBOARD_ID() {
        return mBLACKBOARD_ID;
    }

    public int getBLACKBOARD_POSITION() {
        return mBLACKBOARD_POSITION;
    }

    public float getBLACKBOARD_SIZE() {
        return mBLACKBOARD_SIZE;
    }

    public String getBLACKBOARD_COLOR() {
        return mBLACKBOARD_COLOR;
    }

    public String getBLACKBOARD_TEXTSIZE() {
        return mBLACKBOARD_TEXTSIZE;
    }

    public String getDISP_NAME() { return mDISP_NAME; }

    public String getCHECKLIST_USERID() {
        return mCHECKLIST_USERID;
    }

    public String getCHECKLIST_ID() {
        return mCHECKLIST_ID;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_DISP_FLG(String pINPUT) {
        this.mBLACKBOARD_DISP_FLG = pINPUT;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_ID(String pINPUT) {
        this.mBLACKBOARD_ID = pINPUT;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_POSITION(int pINPUT) {
        this.mBLACKBOARD_POSITION = pINPUT;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_SIZE(int pINPUT) {
        // Takes an int although the field is a float, so a value set here is always a whole
        // number; for example, 2 is stored as 2.0f. Fractional sizes come from the array
        // constructor.
        this.mBLACKBOARD_SIZE = pINPUT;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_COLOR(String pINPUT) {
        this.mBLACKBOARD_COLOR = pINPUT;
    }

    /**
     * ImageSetのもつ黒板設定の情報を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setBLACKBOARD_TEXTSIZE(String pINPUT) {
        this.mBLACKBOARD_TEXTSIZE = pINPUT;
    }

    /**
     * ImageSetのもつ表示名を設定するためのsetter
     *
     * @param pINPUT 設定する値
     */
    public void setDISP_NAME(String pINPUT) {
        this.mDISP_NAME = pINPUT;
    }

    public void setCHECKLIST_USERID(String pCHECKLIST_USERID) {
        this.mCHECKLIST_USERID = pCHECKLIST_USERID;
    }

    public void setCHECKLIST_ID(String pCHECKLIST_ID) {
        this.mCHECKLIST_ID = pCHECKLIST_ID;
    }



}
