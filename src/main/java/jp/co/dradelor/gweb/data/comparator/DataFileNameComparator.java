/*
 * Sorts DataFileList entries by FileName with case-sensitive String.compareTo. A null name throws
 * NullPointerException.
 */
package jp.co.dradelor.gweb.data.comparator;

import java.util.Comparator;

import jp.co.dradelor.gweb.data.common.DataFileList;

/**
 * DataFileList のファイル名昇順の比較
 */
public class DataFileNameComparator implements Comparator<DataFileList> {

	@Override
	public int compare(DataFileList pData1, DataFileList pData2) {
		return pData1.FileName.compareTo(pData2.FileName);
	}
}
