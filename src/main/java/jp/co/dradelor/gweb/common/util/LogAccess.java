/*
 * Static logging helpers that write to three kinds of text file. writeLog adds
 * send/receive/convert traces to a fixed gwebpoint.log under external storage through the shared
 * logger stream, which it opens and closes on every call. outputLogThread starts a thread that
 * runs the synchronized outputLog, which appends one comma-separated line to a per-project log
 * file. outputLogbase writes a similar line to appMainList.log. SendLogFile copies a project's
 * info data file and log into a UUID folder, zips and hashes it, uploads it, and then deletes the
 * folder; convertClassNm and getMoveActivityLog build screen names and messages for those log
 * lines.
 */
package jp.co.dradelor.gweb.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.apps.activity.InfoPatternActivity;
import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.apps.activity.PictureActivity;
import jp.co.dradelor.gweb.apps.activity.PictureAddActivity;
import jp.co.dradelor.gweb.apps.activity.PictureDispActivity;
import jp.co.dradelor.gweb.apps.activity.PictureEditOrderActivity;
import jp.co.dradelor.gweb.apps.activity.PictureEditOutputActivity;
import jp.co.dradelor.gweb.apps.activity.PictureGroupActivity;
import jp.co.dradelor.gweb.apps.activity.PictureGroupAddActivity;
import jp.co.dradelor.gweb.apps.activity.PictureGroupEditOrderActivity;
import jp.co.dradelor.gweb.apps.service.AutoDataSendActivity;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.camera.CameraSettingActivity;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.DataSend;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 *                                                                  <br>
 * ログの共通処理を行う
 *                                                                  <br>
 */
public class LogAccess {

	/**
	 * Type codes checked by the switch in writeLog; 0, 1 and 2 pick their own prefix, and any
	 * other value, LOG_TYPE_NONE included, gets the "none=>" prefix.
	 */
	public static final int LOG_TYPE_SEND = 0;
	public static final int LOG_TYPE_RECV = 1;
	public static final int LOG_TYPE_CONV = 2;
	public static final int LOG_TYPE_NONE = 3;

	//クラス名
	public static final String ACTIVITY_NAME_PICTURE_ADD = "写真追加画面";
	public static final String ACTIVITY_NAME_PICTURE = "写真一覧画面";
	public static final String ACTIVITY_NAME_PICTURE_GROUP_ADD = "グループ内写真追加画面";
	public static final String ACTIVITY_NAME_PICTURE_GROUP = "グループ内写真一覧画面";
	public static final String ACTIVITY_NAME_PICTURE_DISP = "写真詳細画面";
	public static final String ACTIVITY_NAME_PICTURE_EDIT_ORDER = "写真並び替え画面";
	public static final String ACTIVITY_NAME_PICTURE_EDIT_OUTPUT = "報告書出力写真設定画面";
	public static final String ACTIVITY_NAME_PICTURE_GROUP_EDIT_ORDER = "グループ内写真並び替え画面";
	public static final String ACTIVITY_NAME_PICTURE_GROUP_EDIT_OUTPUT = "グループ内報告書出力写真設定画面";
	/**
	 * getMoveActivityLog appends this name when it is given ActivityList.MAINLIST.
	 */
	public static final String ACTIVITY_NAME_MAINLIST = "物件一覧画面";
	public static final String ACTIVITY_NAME_INFO = "物件情報画面";
	public static final String ACTIVITY_NAME_SCHEDULE_COND = "予定取得条件設定画面";
	public static final String ACTIVITY_NAME_SCHEDULE_SELECT = "予定取得物件選択画面";
	public static final String ACTIVITY_NAME_CHECKLIST = "チェックリスト画面";
	public static final String ACTIVITY_NAME_CHECKLIST_DISP = "チェックリスト表示画面";
	public static final String ACTIVITY_NAME_CHECKLIST_EDIT = "チェックリスト編集画面";
	public static final String ACTIVITY_NAME_CHECKLIST_SIGN = "チェックリスト署名画面";
	public static final String ACTIVITY_NAME_INFO_PATTERN = "物件パターン設定画面";
	public static final String ACTIVITY_NAME_CAMERA = "写真撮影画面";
	public static final String ACTIVITY_NAME_CAMERA_SETTING = "撮影設定編集画面";
	public static final String ACTIVITY_NAME_MAINLIST_SETTING = "アプリ設定画面";
	public static final String ACTIVITY_NAME_TRASHBOX = "ゴミ箱画面";
	public static final String ACTIVITY_NAME_TRASHBOX_SETTING = "ゴミ箱設定編集画面";
	public static final String ACTIVITY_NAME_FILE_KANRI = "ファイル管理画面";
	public static final String ACTIVITY_NAME_FILE_KANRI_BUNDLE_UPLOAD = "ファイル一括アップロード画面";
	public static final String ACTIVITY_NAME_FILE_KANRI_BUNDLE_UPLOAD_CONFIRM = "ファイル一括アップロード確認画面";
	public static final String ACTIVITY_NAME_FILE_KANRI_BUNDLE_UPLOAD_FILE_SELECT = "一括アップロードファイル選択画面";
	public static final String ACTIVITY_NAME_FILE_KANRI_DOWNLOAD = "ファイルダウンロード画面";
	public static final String ACTIVITY_NAME_FILE_KANRI_UOLOAD = "ファイルアップロード画面";
	public static final String ACTIVITY_NAME_DATASEND = "データ送信画面";
	public static final String ACTIVITY_NAME_AUTOSEND = "自動送信画面";
	public static final String ACTIVITY_NAME_DATASENDFILE = "ファイル送信画面";

	//メソッド名
	public static final String METHOD_ONCREATE = "onCreate";
	public static final String METHOD_INITIALIZE_BEGIN = "initialize_begin";
	public static final String METHOD_INITIALIZE_END = "initialize_end";
	public static final String METHOD_ONPAUSE = "onPause";
	public static final String METHOD_ONRESUME = "onResume";
	public static final String METHOD_ONDESTROY = "onDestroy";
	public static final String METHOD_ONSTOP = "onStop";

	//エラー区分
	public static final String ERROR = "1";
	/**
	 * Passed as pErrorKbn to outputLogThread; outputLog writes the value as the last
	 * comma-separated field and adds "Error! " before the message only when it equals ERROR.
	 */
	public static final String NOT_ERROR = "0";

	/**
	 * バッチで遷移する画面をENUMで定義
	 */
	public enum ActivityList {
		/**
		 * getMoveActivityLog checks only MAINLIST; MAINLIST_SETTING gets the bare transition
		 * prefix with no screen name.
		 */
		MAINLIST,
		MAINLIST_SETTING
	}

	//ログファイルに書き込みを行う際の固定文字列パターン
	public static final String TRANS_ACTIVITY = "画面遷移:"; //画面遷移を行った際のログイメージ

	//ログ出力時のエラーメッセージ
	public static final String OUTPUTLOG_ERROR = "ログ出力時にエラーが発生しました";

	/**
	 * ログファイル拡張子
	 */
	public static final String LOG_EXTENSION = ".log";
	/**
	 * Shared buffered stream to gwebpoint.log; null means closed. openLog creates it only while it
	 * is null, and closeLog sets it back to null, so each writeLog call works with a freshly
	 * opened stream.
	 */
	private static OutputStream logger = null;

	/**
	 * ログファイルをオープンする
	 */
	private static void openLog() {
		FileOutputStream fs = null;
		try {
			// If a stream is already open it is reused, and no second FileOutputStream is created.
			if (logger == null) {
				File path = new File(ExternalStorage.getExternalStorageDirectory());

				//ログファイル名
				File logfile = new File(path, "gwebpoint.log");
				// Append mode (true) keeps earlier log lines instead of truncating the file.
				fs = new FileOutputStream(logfile, true);
				logger = new BufferedOutputStream(fs);
			}
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, logger stays null, and writeLog returns at its null
			// check without writing.
			e.printStackTrace();
		}
	}

	/**
	 * ログファイルをクローズする
	 */
	private static void closeLog() {
		try {
			if(logger != null) {
				logger.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Clearing the field in finally means that even a close that throws leaves logger
			// null, so the next openLog builds a new stream.
			logger = null;
		}
	}

	/**
	 * ログファイルへ送受信データを出力する
	 * @param type  0=送信パケット 1=受信パケット 2=変換パケット 3=無し
	 * @param pData 出力データ
	 */
	public static void writeLog(int type, String pData) {
		Calendar now = Calendar.getInstance();
		// Fields are not zero-padded; for example, 9:05:03 gives "9:5:3 " followed by the data and
		// CRLF.
		String edit = String.valueOf(now.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.valueOf(now.get(Calendar.MINUTE)) + ":"
				+ String.valueOf(now.get(Calendar.SECOND)) + " " + pData + "\r\n";
		// The text is encoded as Shift_JIS here and decoded again as Shift_JIS by the byte[]
		// overload, so the two overloads share one output path.
		writeLog(type, edit.getBytes(Charset.forName("SJIS")));
	}

	/**
	 * ログファイルへ送受信データを出力する
	 * @param type  0=送信パケット 1=受信パケット 2=変換パケット 3=無し
	 * @param pData 出力データ
	 */
	public static void writeLog(int type, byte[] pData) {
		String rawData;

		try {
			// If the SJIS charset is not available, the method returns before anything is opened
			// or written.
			rawData = new String(pData, "SJIS");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			String outData = "";
			switch (type) {
			case LOG_TYPE_SEND:
				outData = "send=>" + rawData;
				break;
			case LOG_TYPE_RECV:
				outData = "recv=>" + rawData;
				break;
			case LOG_TYPE_CONV:
				outData = "conv=>" + rawData;
				break;
			default:
				outData = "none=>" + rawData;
				break;
			}
			//NUL文字以降は出力しない
			byte[] buff = outData.getBytes();
			int length = buff.length;
			for (int i = 0; i < buff.length; i++) {
				if (buff[i] == 0x00) {
					length = i;
					break;
				}
			}
			LogAccess.openLog();
			if (logger == null) { return; }
			// Encodes outData again with the same default charset as buff, so length still indexes
			// the same byte sequence; both calls must use one encoding.
			logger.write(outData.getBytes(), 0, length);
			logger.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}finally{
			// Runs even after a failed write, so the stream is closed, and logger is null again
			// when each call returns.
			LogAccess.closeLog();
		}

	}


	/**
	 * ログ出力<br>
	 * UIから呼び出され、スレッドを起動する
	 * @param pClass
	 * @param pMethod
	 * @param pLog
	 * @param plist
	 * @param pErrorKbn
	 * @param pDataInfo
	 * @param pDataSystem
	 */
	public static void outputLogThread(final String pClass, final String pMethod, final String pLog,
			final List<LogItem> plist, final String pErrorKbn, final DataInfo pDataInfo,
			final DataSystem pDataSystem) {
		// Fire-and-forget: the caller does not wait. Threads started one after another can take
		// the class lock in outputLog in any order, so lines may not appear in call order.
		Thread thread = new Thread(
				new Runnable(){
					public void run(){
						try {
							// Any exception from outputLog, including a NullPointerException on a
							// null pErrorKbn, ends only this thread and is dropped.
							outputLog(pClass, pMethod, pLog, plist, pErrorKbn, pDataInfo, pDataSystem);
						}catch(Exception stopE){
							//ログ出力の失敗は無視する
						}
					}
				}
		);

		thread.start();
	}

	/**
	 * ログ出力処理
	 * @param pClass
	 * @param pMethod
	 * @param pLog
	 * @param pErrorKbn
	 * @throws Exception
	 */
	private synchronized static void outputLog(String pClass, String pMethod, String pLog,
			List<LogItem> plist, String pErrorKbn, DataInfo pDataInfo,
			DataSystem pDataSystem) throws Exception {
		// The static synchronized method locks on the LogAccess class, the same lock as
		// outputLogbase, so writes from many logging threads never overlap.
		try {
			//DataInfoから物件へログ出力する場合はログファイル名を取得し、存在しない場合は設定する
			if(null != pDataInfo){
				if(null == pDataInfo.getLOGFILE_NAME() ||pDataInfo.getLOGFILE_NAME().equals("")){
					// Changes the caller's DataInfo: a PROJECT_NO of "A123" with no log name sets
					// LOGFILE_NAME to "A123.log", and SendLogFile later reads that name.
					pDataInfo.setLOGFILE_NAME(pDataInfo.getPROJECT_NO()+".log");
				}

				File newfile;
				// An empty DATA_PATH sends the log to the system log work path; otherwise it goes
				// into the project's data path.
				if (pDataInfo.getDATA_PATH().equals("")) {
					//アプリDir配下に作成
					newfile = new File(pDataSystem.getLogWorkPath()
							+ File.separator + pDataInfo.getLOGFILE_NAME());
				} else {
					//データ出力Dir配下に作成
					newfile = new File(pDataInfo.getDATA_PATH()
							+ File.separator + pDataInfo.getLOGFILE_NAME());
				}

				FileWriter outFile = null;

				StringBuilder outputLog = new StringBuilder();

				//日付取得
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
				Date date = new Date();
				String strdate = sdf.format(date);

				//ログ出力データ編集
				outputLog.append(strdate);
				outputLog.append(",");
				outputLog.append(pClass);
				outputLog.append(",");
				outputLog.append(pMethod);
				outputLog.append(",");
				if(pErrorKbn.equals(ERROR)){
					outputLog.append("Error! ");
				}
				// List items follow pLog with no separator, each one followed by a space; pLog
				// "msg" with items A=1 and B=2 with NOT_ERROR gives "timestamp,Class,method,msgA=1
				// B=2 ,0" and CRLF.
				outputLog.append(pLog);

				if(null != plist){
					for(LogItem li:plist){
						outputLog.append(li.getItemNm());
						outputLog.append("=");
						outputLog.append(li.getItemVal());
						outputLog.append(" ");
					}
				}

				outputLog.append(",");
				outputLog.append(pErrorKbn);
				outputLog.append("\r\n");

				// Both branches open a FileWriter in append mode with the default charset. The
				// else branch first creates the empty file, and failures in either branch are
				// printed, not thrown.
				if(newfile.exists()){
					//ファイルがすでにある場合はオープン→書き込み
					try{
						outFile = new FileWriter(newfile, true);
						outFile.write(outputLog.toString());
					}catch (Exception ex) {
						ex.printStackTrace();
					}finally{
						if(null != outFile){
							//ファイルクローズ
							try {
								outFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				//ファイルがない場合
				}else{
					//ファイルを作成
					try{
						newfile.createNewFile();
						//出力ストリームのオープン
						outFile = new FileWriter(newfile, true);
						outFile.write(outputLog.toString());
					}catch (Exception ex) {
						ex.printStackTrace();
					}finally{
						if(null != outFile){
							//ファイルクローズ
							try {
								outFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		} catch (Throwable e) {
			// Rethrows to outputLogThread's runnable, which ignores it.
			throw e;
		}
	}

	/**
	 * ログ出力処理
	 * @param pClass
	 * @param pMethod
	 * @param pLog
	 * @param pDataPath
	 */
	public synchronized static void outputLogbase(String pClass, String pMethod, String pLog, String pDataPath) {
		try {

				File newfile;
				// The file name is fixed as appMainList.log inside pDataPath; the line has the
				// same layout as outputLog but has no error field and no item list.
				newfile = new File(pDataPath
						+ File.separator + "appMainList" + LOG_EXTENSION);


				FileWriter outFile = null;
				StringBuilder outputLog = new StringBuilder();

				//日付取得
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
				Date date = new Date();
				String strdate = sdf.format(date);

				//ログ出力データ編集
				outputLog.append(strdate);
				outputLog.append(",");
				outputLog.append(pClass);
				outputLog.append(",");
				outputLog.append(pMethod);
				outputLog.append(",");
				outputLog.append(pLog);
				outputLog.append("\r\n");

				// As in outputLog, an existing file is appended to, and a missing one is created
				// first; write and close errors are only printed.
				if(newfile.exists()){
					//ファイルがすでにある場合はオープン→書き込み
					try{
						outFile = new FileWriter(newfile, true);
						outFile.write(outputLog.toString());
					}catch (Exception ex) {
						ex.printStackTrace();
					}finally{
						if(null != outFile){
							//ファイルクローズ
							try {
								outFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				//ファイルがない場合
				}else{
					//ファイルを作成
					try{
						newfile.createNewFile();
						//出力ストリームのオープン
						outFile = new FileWriter(newfile, true);
						outFile.write(outputLog.toString());
					}catch (Exception ex) {
						ex.printStackTrace();
					}finally{
						if(null != outFile){
							//ファイルクローズ
							try {
								outFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}


		} catch (Throwable e) {
			throw e;
		}
	}

    /**
     * ログファイルを送信する
     * @param pDataSystem
     * @param pDataInfo
     * @param pClassNm
     * @return 0=成功 1=失敗 -1=エラー
     */
    public static int SendLogFile(DataSystem pDataSystem, DataInfo pDataInfo, String pClassNm) {
    	// Return codes: 0 when uploadFile returns "0", 1 for any other upload result, and -1 when
    	// an exception is thrown anywhere in the process.
    	int ret = -1;
    	try{
	    	String strClassNm = new StringBuilder()
				.append(ExternalStorage.getExternalStorageDirectory())
				.append("GWebCrush.txt")
				.toString();
	    	// This line is written on another thread, so it may or may not already be in the log
	    	// file copied below.
	    	LogAccess.outputLogThread(LogAccess.convertClassNm(pClassNm), "SendLogFile",
	    			"送信対象ログファイル:" +
	    			pDataInfo.getLOGFILE_NAME(), null, NOT_ERROR, pDataInfo, pDataSystem);
	
			InternetAccess internetAccess = new InternetAccess(pDataSystem, false);
	
	        //送信用ファイル及びフォルダ
			File folder = new File(pDataSystem.getSendWorkPath());
	        if (folder.exists() == false) {
	        	folder.mkdir();
	        }
	
	        // A random UUID gives each call its own staging folder and zip name. It is added with
	        // no separator, so the folder is inside the work directory only if getSendWorkPath
	        // ends with one.
	        UUID uniqueid = UUID.randomUUID();
	        File folder1 = new File(new StringBuilder()
				.append(pDataSystem.getSendWorkPath())
				.append(uniqueid)
				.toString());
	        if (folder1.exists() == false) {
	        	folder1.mkdir();
	        }
	        String strSendFilePath = new StringBuilder()
				.append(pDataSystem.getSendWorkPath())
				.append(uniqueid)
				.append(File.separator)
				.toString();

			//インフォデータをログフォルダに追加
	        FileAccess.copyFile(new StringBuilder()
				.append(pDataInfo.getDATA_PATH())
				.append(File.separator)
				.append(pDataSystem.getINFODATFILE())
				.toString(),
				new StringBuilder()
				.append(strSendFilePath)
				.append(pDataSystem.getINFODATFILE())
				.toString());
	
	        // Copies the log file named in LOGFILE_NAME, the name outputLog fills in when it is
	        // empty, from the project data path into the same staging folder.
	        FileAccess.copyFile(new StringBuilder()
				.append(pDataInfo.getDATA_PATH())
				.append("/")
				.append(pDataInfo.getLOGFILE_NAME())
				.toString(),
				new StringBuilder()
				.append(pDataSystem.getSendWorkPath())
				.append(uniqueid)
				.append("/")
				.append(pDataInfo.getLOGFILE_NAME())
				.toString());

	        //送信用フォルダをzip圧縮
	        //ファイル名はフォルダ名と同じ
	        String logSendFile = new StringBuilder()
				.append(pDataSystem.getSendWorkPath())
				.append(uniqueid)
				.append(".zip")
				.toString();
	        ZipUtil.ZipFolder(new StringBuilder()
				.append(folder1.getAbsolutePath())
				.append(File.separator)
				.toString(),
				logSendFile, false);

	        //ハッシュ値生成
			String hashValue = ComputeHash.ComputeFileHashMD5(logSendFile);
	
			//ログファイルアップロード実行
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "ulogfile");
			paraMap.put("hash", hashValue);
			paraMap.put("dkey", pDataInfo.getSHARE_KEY());

			// Any result other than the string "0", including null, counts as a failure and gives
			// 1.
			if (!("0".equals(internetAccess.uploadFile(logSendFile, paraMap, true)))) {
				ret = 1;
	    	LogAccess.outputLogThread(LogAccess.convertClassNm(pClassNm), "SendLogFile",
	    			"ログファイル送信処理  失敗", null, NOT_ERROR, pDataInfo, pDataSystem);
			}else{
				ret = 0;
			    LogAccess.outputLogThread(LogAccess.convertClassNm(pClassNm), "SendLogFile",
			    		 "ログファイル送信処理 成功", null, NOT_ERROR, pDataInfo, pDataSystem);
			}
	
	        //送信用フォルダ削除
			if (folder1.exists()) {
	        	FileAccess.deleteFile(folder1);
			}
    	}catch(Exception e) {
    		//エラーログ出力
    		e.printStackTrace();
    	    // Logs with ERROR so the line gets the "Error! " prefix and a trailing 1.
    	    LogAccess.outputLogThread(LogAccess.convertClassNm(pClassNm), "SendLogFile",
    	    		"ログファイル送信処理 エラー:" + e.getMessage(), null,
    	    		LogAccess.ERROR, pDataInfo, pDataSystem);
    	    ret = -1;
		}
        return ret;
    }

    /**
     * クラス名を日本語名に変換
     * @param pClassNm クラス名
     * @return 日本語のクラス名
     */
    public static String convertClassNm(String pClassNm){
    	String retNm = "";
    	try{
    		// Matches by substring of fully-qualified names, so a toString() value such as
    		// "jp.co.dradelor.gweb.common.camera.CameraActivity@1a2b" maps to the camera screen
    		// name. The first match wins, and a name that matches nothing returns an empty string.
    		if(pClassNm.contains(MainListActivity.class.getName())){
    			retNm = "物件一覧画面";
    		}else if(pClassNm.contains(PictureActivity.class.getName())){
    			retNm = "写真一覧画面";
    		}else if(pClassNm.contains(PictureAddActivity.class.getName())){
    			retNm = "写真追加画面";
    		}else if(pClassNm.contains(PictureGroupActivity.class.getName())){
    			retNm = "グループ内写真一覧画面";
    		}else if(pClassNm.contains(PictureGroupAddActivity.class.getName())){
    			retNm = "グループ内写真追加画面";
    		}else if(pClassNm.contains(PictureDispActivity.class.getName())){
    			retNm = "写真詳細画面";
    		}else if(pClassNm.contains(PictureEditOrderActivity.class.getName())){
    			retNm = "写真並び替え画面";
    		}else if(pClassNm.contains(PictureGroupEditOrderActivity.class.getName())){
    			retNm = "グループ内写真並び替え画面";
    		}else if(pClassNm.contains(PictureEditOutputActivity.class.getName())){
    			retNm = "報告書出力写真設定画面";
    		}else if(pClassNm.contains(InfoActivity.class.getName())){
    			retNm = "物件情報画面";
    		}else if(pClassNm.contains(InfoPatternActivity.class.getName())){
    			retNm = "物件パターン設定画面";
    		}else if(pClassNm.contains(DataSend.class.getName())){
    			retNm = "データ送信画面";
    		}else if(pClassNm.contains(AutoDataSendActivity.class.getName())){
    			retNm = "自動送信画面";
    		}else if(pClassNm.contains(CameraActivity.class.getName())){
    			retNm = "写真撮影画面";
    		}else if(pClassNm.contains(CameraSettingActivity.class.getName())){
    			retNm = "撮影設定編集画面";
    		}
    	}catch(Exception e){
    		//変換できない場合はクラス名をそのまま返す
    		retNm = pClassNm;
    	}
    	return retNm;
    }
    /**
     * バッチで使用する画面遷移時のログメッセージを編集する
     * @return
     */
    public static String getMoveActivityLog(ActivityList pItem){
    	// Any item other than MAINLIST, including null, gives only "画面遷移:"; the catch swaps in
    	// OUTPUTLOG_ERROR in place of a partial message.
    	StringBuilder retlog = new StringBuilder();
    	try{
    		retlog.append(TRANS_ACTIVITY);
    		if(pItem == ActivityList.MAINLIST){
    			retlog.append(ACTIVITY_NAME_MAINLIST);
    		}
    	}catch(Exception e){
    		retlog.setLength(0);
    		retlog.append(OUTPUTLOG_ERROR);
    	}

    	return retlog.toString();
    }
}
