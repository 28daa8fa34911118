/*
 * Finds, reads and deletes the check-list error file in a case folder, and shows its messages in a
 * dialog. The file path is always the case folder plus PERRCHECK.LIST. Lines come from
 * DataSystemAccess.readSettingFile as column arrays: column 0 is the item number, and the
 * remaining columns are joined back into the message. The dialog is an inner class, so
 * showErrorMsgListDlg must be called on an instance, and its list adapter reads the message list
 * held by the dialog.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.picture.R;

/**
 * チェックリストのエラーファイル(PERRCHECK.LIST)を扱う。<br>
 * チェックリスト送信(udobserve)の結果が9(チェックエラーあり)の時、サーバーから受け取った
 * CheckError.zip を案件フォルダに展開したもの。<br>
 * 形式: Shift_JIS の CSV、1行が「項目番号(ItemNo),エラーメッセージ」。
 * 送信を始める時に削除する。
 */
public class CheckListErrorFileAccess {

	/** エラーファイル名 (DataSystemAccess の既定値 JERRORCHECKFILE と同じ) */
	private static final String ERROR_FILENAME = "PERRCHECK.LIST";

	/**
	 * 案件フォルダ直下のエラーファイルのパス
	 * @param pPath 案件フォルダ (DATA_PATH)
	 */
	private static String getErrorFilePath(String pPath) {
		// getPath drops a trailing separator, so "/x/case/" and "/x/case" both give
		// "/x/case/PERRCHECK.LIST".
		return new File(pPath).getPath() + File.separator + ERROR_FILENAME;
	}

	/**
	 * エラーファイルがあるか
	 * @param pPath 案件フォルダ (DATA_PATH)
	 * @return ある場合 true
	 */
	public static boolean isErrorFileExsits(String pPath) {
		// Returns false for a folder with that name as well as for a missing file.
		return new File(getErrorFilePath(pPath)).isFile();
	}

	/**
	 * エラーのある項目番号の一覧を読み込む。
	 * @param pPath 案件フォルダ (DATA_PATH)
	 * @return 項目番号 (ItemNo) の一覧。ファイルが読めない場合は空
	 */
	public static List<String> readErrorItemListFile(String pPath) {
		List<String> itemList = new ArrayList<String>();
		for (String[] line : DataSystemAccess.readSettingFile(getErrorFilePath(pPath))) {
			// trim removes spaces around the item number, so "12 " becomes "12".
			itemList.add(line[0].trim());
		}
		return itemList;
	}

	/**
	 * エラーメッセージの一覧を読み込む。
	 * @param pPath 案件フォルダ (DATA_PATH)
	 * @return 2列目以降 (メッセージ中のカンマは残す)
	 */
	private static List<String> readErrorMsgListFile(String pPath) {
		List<String> msgList = new ArrayList<String>();
		for (String[] line : DataSystemAccess.readSettingFile(getErrorFilePath(pPath))) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < line.length; i++) {
				if (i > 1) {
					sb.append(",");
				}
				sb.append(line[i]);
			}
			msgList.add(sb.toString());
		}
		return msgList;
	}

	/**
	 * エラーファイルを削除する。
	 * @param pPath 案件フォルダ (DATA_PATH)
	 * @return 削除した、または無かった場合 true
	 */
	public static boolean deleteErrorFile(String pPath) {
		File errorFile = new File(getErrorFilePath(pPath));
		if (!errorFile.exists()) {
			// A missing file counts as deleted, so callers can clear it before each send without
			// checking first.
			return true;
		}
		return errorFile.delete();
	}

	/**
	 * エラーメッセージの一覧をダイアログで表示する。
	 * @param pContext Context
	 * @param pPath 案件フォルダ (DATA_PATH)
	 */
	public void showErrorMsgListDlg(Context pContext, String pPath) {
		// The file is read once here, and the dialog shows that snapshot.
		ErrorMsgListDialog dialog = new ErrorMsgListDialog(pContext, readErrorMsgListFile(pPath));
		dialog.show();
	}

	/*ErrorMsgListDialog*/
	class ErrorMsgListDialog extends Dialog implements android.view.View.OnClickListener {
		private Button mBtnCancel;
		private ListView mlist_main;
		private List<String> mErrorMsgList;

		public ErrorMsgListDialog(Context pContext, List<String> pErrorMsgList) {
			super(pContext);
			mErrorMsgList = pErrorMsgList;
		}

		@Override
		protected void onCreate(Bundle pSavedInstanceState) {
			super.onCreate(pSavedInstanceState);

			// ウインドウの表示
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Android requires requestWindowFeature to be called before setContentView, so the
			// title bar is removed before the layout is set.
			LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.checklist_error_filelist_dlg, null);
			setContentView(dialogLayout);

			// キャンセルボタン
			mBtnCancel = (Button) findViewById(R.id.CheckListErrorDlgBtnCancel);
			mBtnCancel.setOnClickListener(this);

			// エラーメッセージ一覧
			mlist_main = (ListView) findViewById(R.id.CheckListErrorDlgListView);
			// The adapter shows one row per message, in file order.
			mlist_main.setAdapter(new ListAdapter());
		}

		public void onClick(View pView) {
			// キャンセルボタンが押下された場合
			if (pView == mBtnCancel) {
				this.dismiss();
			}
		}

		/*ListAdapter*/
		public class ListAdapter extends BaseAdapter {

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A recycled row view is reused, and only its text is changed.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.checklist_error_filelist_dlg_dtl, null);
				}
				TextView tvMsg = (TextView) convertView.findViewById(R.id.CheckListErrorMsgText);
				tvMsg.setText(mErrorMsgList.get(position));
				return convertView;
			}

			/*一覧行数取得*/
			@Override
			public int getCount() {
				return mErrorMsgList.size();
			}

			/*一覧行内容取得*/
			@Override
			public Object getItem(int position) {
				return mErrorMsgList.get(position);
			}

			/*項目ID取得*/
			@Override
			public long getItemId(int position) {
				// Row ids are simply the positions.
				return position;
			}
		}
	}
}
