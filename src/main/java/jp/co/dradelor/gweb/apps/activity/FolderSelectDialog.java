/*
 * Browses directories in a chain of AlertDialogs and reports the chosen directory through
 * OnFolderSelectDialogListener. show lists only the subdirectories of dirPath, sorted by name with
 * a trailing "/". It keeps the matching File objects in viewFileDataList in the same order, and
 * onClick reopens show on the tapped entry. Confirm passes the directory shown, "up" reopens the
 * parent, and cancel passes null. The listener must be set before confirm or cancel is pressed.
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
 * フォルダ選択ダイアログクラス
 * 
 * ファイルパス選択のダイアログを作成するクラス
 * 
 */
public class FolderSelectDialog extends Activity implements DialogInterface.OnClickListener
{
	/** アクティビティ		*/
	private Activity activity = null;
	/** リスナー			*/
	private OnFolderSelectDialogListener listener = null;
	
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
	public FolderSelectDialog(Activity activity)
	{
		// This activity is used as the context for every dialog built in show.
		this.activity = activity;
	}
	
	/*******************************************************************************************************************
	 * onClick
	 * 
	 * OnClickListener実装
	 * 
	 */
	public void onClick(DialogInterface dialog, int which){
        //ListViewアイテムがクリックされたらファイル選択Dialog表示
        show(viewFileDataList.get(which).getAbsolutePath() + "/");
	}

	/*******************************************************************************************************************
	 * show
	 * 
	 * アラートダイアログの表示
	 * 
	 * @param   dirPath     表示先
	 */
	public void show(String dirPath)
	{
        //入力パスからファイル一覧を取得
        fileData = new File(dirPath);
        // listFiles returns null when the path is not a readable directory; the dialog then has no
        // entries and viewFileDataList keeps its previous contents.
        File[] fileArray = fileData.listFiles();
        List<String> nameList = new ArrayList<String>();
        
        //ファイル名一覧を格納
        if(fileArray != null){
        	
        	Map<String, File> map = new HashMap<String, File>();
        	
            for(File file : fileArray){
            	if( file.isDirectory() ){
	                nameList.add(file.getName() + "/");
	                // Just before put, map.size() equals the index of the name just added; for
	                // example, with two folders already mapped it selects index 2, the third name.
	                // Names within one directory are unique, so no key is overwritten.
	                map.put(nameList.get(map.size()), file);
	            }
            }
            
            //ファイル一覧をソートするのだ。
            Collections.sort(nameList);
            
            //ファイルの一覧を格納
            viewFileDataList = new ArrayList<File>();
            // The list is rebuilt in sorted order so that the item index passed to onClick points
            // to the same folder as the name displayed.
            for(int i = 0; i < nameList.size(); i += 1)
            	viewFileDataList.add(map.get(nameList.get(i)));
        }
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(dirPath);
        dialog.setIcon(R.drawable.folder);
        
        // This object is the item listener, so a tap reaches onClick with the index in the sorted
        // list.
        dialog.setItems(nameList.toArray(new String[0]), this);
        
        dialog.setPositiveButton("決 定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // fileData is the directory from the latest show call, which is the one whose
                // contents are displayed.
                listener.onClickFolderSelect(fileData);
            }
        });
        
        dialog.setNeutralButton("上 へ",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //現在表示の文末の「/」を取り去るのだ。
                if( !"/".equals(dirPath) ) {
                    // Drops the trailing "/" and then cuts after the last remaining "/"; for
                    // example, "/sdcard/DCIM/" becomes "/sdcard/". At "/" the root is shown again.
                    String dirPathNew = dirPath.substring(0, dirPath.length() - 1);
                    //さらに文末の「/」を[最後のインデックス]＋１まで取り去るのだ。
                    dirPathNew = dirPathNew.substring(0, dirPathNew.lastIndexOf("/") + 1);
                    show(dirPathNew);
                }else
                	show(dirPath);
            }
        });
        
        dialog.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports null, so the listener can tell it apart from a confirmed folder.
                listener.onClickFolderSelect(null);
            }
        });
        
        dialog.show();
	}
	
	// setOnFolderSelectDialogListenerメソッド
	public void setOnFolderSelectDialogListener(OnFolderSelectDialogListener listener)
	{
		this.listener = listener;
	}
	
	/*******************************************************************************************************************
	 * OnFolderSelectDialogListener
	 * 
	 * リスナークラス
	 * 
	 */
	public static interface OnFolderSelectDialogListener
	{
		/******************************************
		 * onClickFolderSelect
		 * 決定ボタン押下処理
		 */
		public abstract void onClickFolderSelect(File fileData);
	}
}
