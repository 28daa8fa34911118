/*
 * Sorts DataFileList entries oldest first by comparing the zero-padded, fixed-width yyyy/MM/dd
 * HH:mm:ss TimeStamp strings character by character.
 */
package jp.co.dradelor.gweb.data.comparator;

import java.util.Comparator;

import jp.co.dradelor.gweb.data.common.DataFileList;

/**
 * DataFileList の更新日時昇順の比較
 */
public class DataFileTimeStampComparator implements Comparator<DataFileList> {

	@Override
	public int compare(DataFileList pData1, DataFileList pData2) {
		return pData1.TimeStamp.compareTo(pData2.TimeStamp);
	}
}
