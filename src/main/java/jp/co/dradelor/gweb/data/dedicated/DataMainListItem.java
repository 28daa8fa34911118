package jp.co.dradelor.gweb.data.dedicated;

/**
 * One row of the main list: project number and name, upload date and time, person in charge,
 * status and data path.
 */
public class DataMainListItem {
	// プロジェクト番号
    private String mProjectNo;
    // プロジェクト名
    private String mProjectNm;
    // アップロード日
    private String mDate;
    // アップロード時刻
    private String mTime;
    // 担当者名
    private String mTanto;
    // 履歴状態
    private int mStatus;
    // データ格納場所
    private String mDataPath;
    
    /**
     * Every string starts empty and the status starts at 0, so the getters return null only after
     * a null is set.
     */
    public DataMainListItem() {
    	mProjectNo = "";
    	mProjectNm = "";
    	mDate = "";
    	mTime = "";
    	mTanto = "";
    	mStatus = 0;
    	mDataPath = "";
    }
    
    /**
     * Arguments are stored as given with no check, so null values pass straight through to the
     * getters.
     */
    public DataMainListItem(String pProjectNo, 
    						String pProjectNm, 
    						String pDate, 
    						String pTime, 
    						String pTanto, 
    						int pStatus, 
    						String pDataPath) {
		this.mProjectNo = pProjectNo;
		this.mProjectNm = pProjectNm;
		this.mDate = pDate;
		this.mTime = pTime;
		this.mTanto = pTanto;
		this.mStatus = pStatus;
		this.mDataPath = pDataPath;
    }

	/**
	 * プロジェクト番号のgetter
	 * @return プロジェクト番号
	 */
	public String getProjectNo() {
		return mProjectNo;
	}
	
	/**
	 * プロジェクト番号のsetter
	 * @param プロジェクト番号
	 */
	public void setProjectNo(String pProjectNo) {
		this.mProjectNo = pProjectNo;
	}
	
	/**
	 * プロジェクト名のgetter
	 * @return プロジェクト名
	 */
	public String getProjectNm() {
		return mProjectNm;
	}
	
	/**
	 * プロジェクト名のsetter
	 * @param プロジェクト名
	 */
	public void setProjectNm(String pProjectNm) {
		this.mProjectNm = pProjectNm;
	}
	
	/**
	 * アップロード日のgetter
	 * @return アップロード日
	 */
	public String getDate() {
		return mDate;
	}
	
	/**
	 * アップロード日のsetter
	 * @param アップロード日
	 */
	public void setDate(String pDate) {
		this.mDate = pDate;
	}
	
	/**
	 * アップロード時刻のgetter
	 * @return アップロード時刻
	 */
	public String getTime() {
		return mTime;
	}
	
	/**
	 * アップロード時刻のsetter
	 * @param アップロード時刻
	 */
	public void setTime(String pTime) {
		this.mTime = pTime;
	}
	
	/**
	 * 担当者名のgetter
	 * @return 担当者名
	 */
	public String getTanto() {
		return mTanto;
	}
	
	/**
	 * 担当者名のsetter
	 * @param 担当者名
	 */
	public void setTanto(String pTanto) {
		this.mTanto = pTanto;
	}
	
	/**
	 * 状態のgetter
	 * @return 状態
	 */
	public int getStatus() {
		return mStatus;
	}
	
	/**
	 * 状態のsetter
	 * @param 状態
	 */
	public void setStatus(int pStatus) {
		this.mStatus = pStatus;
	}
	
	/**
	 * データ格納パスのgetter
	 * @return データ格納パス
	 */
	public String getDataPath() {
		return mDataPath;
	}
	
	/**
	 * データ格納パスのsetter
	 * @param データ格納パス
	 */
	public void setDataPath(String pDataPath) {
		this.mDataPath = pDataPath;
	}
}
