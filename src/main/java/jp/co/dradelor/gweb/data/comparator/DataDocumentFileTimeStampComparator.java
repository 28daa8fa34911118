/*
 * Sorts DataDocumentFileList entries oldest first by comparing TimeStamp strings. This works
 * because yyyy/MM/dd HH:mm:ss is zero-padded and fixed-width, so character order matches time
 * order.
 */
package jp.co.dradelor.gweb.data.comparator;

import java.util.Comparator;

import jp.co.dradelor.gweb.data.common.DataDocumentFileList;

/**
 * DataDocumentFileList の更新日時昇順の比較
 */
public class DataDocumentFileTimeStampComparator implements Comparator<DataDocumentFileList> {

	@Override
	public int compare(DataDocumentFileList pData1, DataDocumentFileList pData2) {
		return pData1.TimeStamp.compareTo(pData2.TimeStamp);
	}
}
