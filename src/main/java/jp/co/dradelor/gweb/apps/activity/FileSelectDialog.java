/*
 * Lets the user browse the file system in a chain of alert dialogs and pick one file. show lists a
 * directory, putting folders first-class among files with a trailing "/" and sorting by that name.
 * onClick either opens the tapped folder through show or reports the tapped file to the listener.
 * The "up" button reopens the parent, and the cancel button reports null. Set the listener before
 * show, because both the item and cancel paths call it directly.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dradelor.gweb.picture.R;

/***********************************************************************************************
 * ファイル選択ダイアログクラス
 * 
 * ファイル選択のダイアログを作成するクラス
 * （フォルダ選択ダイアログのファイル版）
 * 
 */
public class FileSelectDialog extends Activity implements DialogInterface.OnClickListener
{
	/** アクティビティ		*/
	private Activity activity = null;
	/** リスナー			*/
	private OnFileSelectDialogListener listener = null;
	
	/** ファイルデータ		*/
	private File fileData = null;
	/** ファイルのリスト		*/
	private List<File> viewFileDataList = null;
	
	/*******************************************************************************************************************
	 * コンストラクタ
	 * 
	 * 引数付きコンストラクタ
	 * 
	 */
	public FileSelectDialog(Activity activity)
	{
		// ダイアログはこのインスタンスではなく、指定アクティビティ上に作成する
		this.activity = activity;
	}
	
	/*******************************************************************************************************************
	 * onClick
	 * 
	 * OnClickListener実装
	 * フォルダなら中を表示し、ファイルならリスナーへ通知する
	 * 
	 */
	public void onClick(DialogInterface dialog, int which){
		// which is the row index in the order passed to setItems, and viewFileDataList was filled
		// in that same sorted order, so the index picks the matching File.
		File selectFile = viewFileDataList.get(which);
		// A folder opens a fresh dialog on its path plus "/", keeping the trailing-slash form that
		// the up button relies on.
		if( selectFile.isDirectory() ){
			//フォルダがクリックされたらそのフォルダを表示
			show(selectFile.getAbsolutePath() + "/");
		}else{
			//ファイルがクリックされたら選択ファイルを通知
			listener.onClickFileSelect(selectFile);
		}
	}

	/*******************************************************************************************************************
	 * show
	 * 
	 * アラートダイアログの表示
	 * 
	 * @param   dirPath     表示先
	 */
	public void show(final String dirPath)
	{
		//入力パスからファイル一覧を取得
		fileData = new File(dirPath);
		// listFiles returns null when the path is not a readable directory; the list then stays
		// empty and an empty dialog is still shown.
		File[] fileArray = fileData.listFiles();
		List<String> nameList = new ArrayList<String>();
		
		//ファイル一覧を格納（フォルダは後ろに「/」を付ける）
		viewFileDataList = new ArrayList<File>();
		if(fileArray != null){
			
			// Maps each display name back to its File so the files can be reordered after the
			// names are sorted; the "/" suffix keeps a folder and a file from sharing a key.
			Map<String, File> map = new HashMap<String, File>();
			
			for(File file : fileArray){
				String name;
				if( file.isDirectory() ){
					name = file.getName() + "/";
				}else{
					name = file.getName();
				}
				nameList.add(name);
				map.put(name, file);
			}
			
			//ファイル一覧をソート
			Collections.sort(nameList);
			
			//ソート後の名前の順にファイルを格納
			for(int i = 0; i < nameList.size(); i += 1)
				viewFileDataList.add(map.get(nameList.get(i)));
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(dirPath);
		dialog.setIcon(R.drawable.folder);
		
		// The dialog is given no own reference; each navigation builds and shows a new Builder,
		// while this object keeps the shared list state.
		dialog.setItems(nameList.toArray(new String[0]), this);
		
		dialog.setNeutralButton("上 へ",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//現在表示の文末の「/」を取り去る
				if( !"/".equals(dirPath) ) {
					// Example: "/sdcard/DCIM/" loses its last slash to become "/sdcard/DCIM", then
					// is cut after the last "/" at index 7, giving "/sdcard/". At "/" the same
					// root is shown again.
					String dirPathNew = dirPath.substring(0, dirPath.length() - 1);
					//さらに文末の「/」を[最後のインデックス]＋１まで取り去る
					dirPathNew = dirPathNew.substring(0, dirPathNew.lastIndexOf("/") + 1);
					show(dirPathNew);
				}else
					show(dirPath);
			}
		});
		
		dialog.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// キャンセルはファイルの代わりに null を通知
				listener.onClickFileSelect(null);
			}
		});
		
		dialog.show();
	}
	
	// setOnFileSelectDialogListenerメソッド
	public void setOnFileSelectDialogListener(OnFileSelectDialogListener listener)
	{
		// Must be set before the user can tap a file or cancel, since those paths call it
		// unconditionally.
		this.listener = listener;
	}
	
	/*******************************************************************************************************************
	 * OnFileSelectDialogListener
	 * 
	 * リスナークラス
	 * 
	 */
	public static interface OnFileSelectDialogListener
	{
		/******************************************
		 * onClickFileSelect
		 * ファイル選択処理
		 */
		public abstract void onClickFileSelect(File fileData);
	}
}
