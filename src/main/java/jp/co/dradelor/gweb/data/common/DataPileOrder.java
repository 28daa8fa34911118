/*
 * Holds a Measnum string and a Kuiban string as a Serializable bean, built empty, from two values,
 * or from a string array read by position.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

public class DataPileOrder implements Serializable  {

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 測点
	 */
	private String		mMeasnum;
	
	/**
	 * 杭番号
	 */
	private String		mKuiban;

	/**
	 * コンストラクタ
	 */
	public DataPileOrder() {

		this.mMeasnum = "";
		this.mKuiban = "";
	}

	/**
	 * コンストラクタ
	 */
	public DataPileOrder( String pMeasnum, String pKuiban ) {

		this.mMeasnum = pMeasnum;
		this.mKuiban = pKuiban;

	}

	/**
	 * コンストラクタ
	 */
	public DataPileOrder( String[] InText ) {

		// Index 0 becomes the Measnum and index 1 the Kuiban. A one-element array leaves the
		// Kuiban empty, and any further elements are ignored.
		this.mMeasnum = ( InText.length > 0 ? InText[0] : "" );
		this.mKuiban = ( InText.length > 1 ? InText[1] : "" );

	}

	/**
	 * getter:測点
	 * @return
	 */
	public String getMeasnum() {
		return mMeasnum;
	}
	
	/**
	 * getter:杭番号
	 * @return
	 */
	public String getKuiban() {
		return mKuiban;
	}
	
	/**
	 * setter:測点
	 * @param pMeasnum
	 */
	public void setMeasnum( String pMeasnum ) {
		this.mMeasnum = pMeasnum;
	}
	
	/**
	 * setter:杭番号
	 * @param pKuiban
	 */
	public void setKuiban( String pKuiban ) {
		this.mKuiban = pKuiban;
	}
}
