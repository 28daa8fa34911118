/*
 * Sorts DataDocumentFileList entries by FileName using String.compareTo, which is case-sensitive
 * and compares UTF-16 code units. A null FileName throws NullPointerException.
 */
package jp.co.dradelor.gweb.data.comparator;

import java.util.Comparator;

import jp.co.dradelor.gweb.data.common.DataDocumentFileList;

/**
 * DataDocumentFileList のファイル名昇順の比較
 */
public class DataDocumentFileNameComparator implements Comparator<DataDocumentFileList> {

	@Override
	public int compare(DataDocumentFileList pData1, DataDocumentFileList pData2) {
		return pData1.FileName.compareTo(pData2.FileName);
	}
}
