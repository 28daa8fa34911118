/*
 * Detects, records and repairs damaged project folders. A DATA_DAMAGED marker file inside a
 * project folder flags a pending repair, and a DATA_RESTORE marker file lists the repair's
 * results. restoreDataFile rebuilds the project information, the photo list and the checklist from
 * whatever survives in the folder, checking each photo's files against its stored hash. It then
 * writes the DATA_RESTORE marker, appends to a restore log beside the base folder and removes the
 * DATA_DAMAGED marker. restoreImageListFile rebuilds only the photo list, from the picture list
 * text and the per-photo .info files. Every method is static and reports failure mostly through
 * boolean results or empty lists rather than by throwing.
 */
package jp.co.dradelor.gweb.data.access;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;

/**
 * Stateless holder of static helpers; the two constants are its only shared state and name marker
 * files that each helper places directly inside the folder it is given.
 */
public class DamagedFileAccess {
	/**
	 * Name of the marker file whose presence means the folder's data is considered damaged;
	 * writeDamagedFile creates it and deleteDamagedFile removes it.
	 */
	private static final String DATA_DAMAGED_FILENAME = "DATA_DAMAGED";//破損データあり
	/**
	 * Name of the marker file that holds the result lines of the last restore, one per line;
	 * writeRestoreFile writes it and readRestoreFile reads it back.
	 */
	private static final String DATA_RESTORE_FILENAME = "DATA_RESTORE";//復旧データあり

	/**
	 * pPath配下に破損データがあるかどうか
	 * @param pPath
	 * @return 
	 */
	public static boolean isDamagedFileExsits(String pPath){
		// Only checks that a file called DATA_DAMAGED exists directly under pPath; its content is
		// never read. Any exception while building the path is printed and yields false.
		boolean result = false;
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_DAMAGED_FILENAME;
			File workpicfile = new File(workFile);
			if (workpicfile.exists()) {
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * pPath配下に復旧データがあるかどうか
	 * @param pPath
	 * @return 
	 */
	public static boolean isRestoreFileExsits(String pPath){
		// Same existence check as for the damaged marker, but for DATA_RESTORE; any exception
		// yields false.
		boolean result = false;
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_RESTORE_FILENAME;
			File workpicfile = new File(workFile);
			if (workpicfile.exists()) {
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * pPathのデータは破損ではないため破損データを削除する
	 * @param pPath
	 * @return 
	 */
	public static boolean deleteDamagedFile(String pPath){
		// True means no exception occurred; a folder without the marker still counts as success,
		// so callers cannot use the result to tell whether anything was removed.
		boolean result = false;
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_DAMAGED_FILENAME;
			File workpicfile = new File(workFile);
			//破損データあり
			if (workpicfile.exists()) {
				workpicfile.delete();
			}
			result = true;
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * pPathに破損データを書き込む
	 * @param pPath
	 * @return 
	 */
	public static boolean writeDamagedFile(String pPath){
		boolean result = false;
		FileOutputStream ostrm = null;
		OutputStreamWriter owriter = null;
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_DAMAGED_FILENAME;
			// Append is false, so an existing marker is overwritten rather than extended; within
			// this file only the marker's existence matters, and its one-word body is never read.
			ostrm = new FileOutputStream(workFile, false);
			owriter = new OutputStreamWriter(ostrm,"UTF-8");
			owriter.write("破損" + "\n");
			owriter.flush();
			owriter.close();
			result = true;
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * pPathに復旧データを書き込む
	 * @param pPath
	 * @param pFileList 復旧したデータリスト
	 * @return 
	 */
	public static boolean writeRestoreFile(String pPath, List<String> pFileList){
		boolean result = false;
		FileOutputStream ostrm = null;
		OutputStreamWriter owriter = null;
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_RESTORE_FILENAME;
			// Overwrites any earlier restore result; each list entry becomes one line, so three
			// entries give a three-line file, and an empty list still leaves an existing, empty
			// file that isRestoreFileExsits reports as present.
			ostrm = new FileOutputStream(workFile, false);
			owriter = new OutputStreamWriter(ostrm,"UTF-8");
			for (int i = 0; i < pFileList.size(); i++) {
				String line = pFileList.get(i);
				owriter.write(line + "\n");
			}
			owriter.flush();
			owriter.close();
			result = true;
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * 復旧ログファイルに復旧物件情報データを追記する
	 * @param pDataSystem
	 * @param pDataInfo
	 * @param pFileList 復旧したデータリスト
	 * @return 
	 */
	public static boolean writeRestoreRogFile(DataSystem pDataSystem, DataInfo pDataInfo, List<String> pFileList){
		// Starts true and is cleared only by an exception, unlike the marker writers, which start
		// false and set true only at the end.
		boolean result = true;
		FileOutputStream ostrm = null;
		OutputStreamWriter owriter = null;
		try{
			// The log goes to the parent of the base path, not into the project folder, so entries
			// from separate calls that share the same base path accumulate in one file.
			File pPathFile = new File(pDataSystem.getBASEPATH());//ルートディレクトリ
			//ルートディレクトリの親フォルダに復旧ログを出力する。
			String workFile = pPathFile.getParent() + File.separator + "GWebDataRestore.txt";
			// Opened in append mode: each call adds a block made of the phone number, a separator
			// line, the project information as XML, another separator and then the result lines.
			ostrm = new FileOutputStream(workFile, true);
			owriter = new OutputStreamWriter(ostrm,"UTF-8");
			owriter.write(pDataSystem.getPhoneNumber() + "\n");
			owriter.write("====================================\n");
			owriter.write(pDataInfo.toXmlString() + "\n");
			owriter.write("====================================\n");
			for (int i = 0; i < pFileList.size(); i++) {
				String line = pFileList.get(i);
				owriter.write(line + "\n");
			}
			owriter.flush();
			owriter.close();
		}catch (Exception e){
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * pPathの復旧データを読み込む
	 */
	public static List<String> readRestoreFile(String pPath){
		
		// Returned even on failure, so callers get an empty list when the marker is missing, and
		// get the lines read so far when reading fails partway.
		List<String> dataFileList = new ArrayList<String>();   //データファイルリスト
		try{
			File pPathFile = new File(pPath);
			String workFile = pPathFile.getPath() + File.separator + DATA_RESTORE_FILENAME;
			File workpicfile = new File(workFile);
			//復旧データあり
			if (workpicfile.exists()) {
				File csv = new File(workFile);
				BufferedReader br = new BufferedReader(new FileReader(csv));
				while(true) {
					String line = "";                              //読み込んだ１行の文字列を格納する変数
					line = br.readLine();
					if (line == null) break;
					// Blank lines are dropped, so the result holds only the non-empty entries
					// written by writeRestoreFile.
					if (line.equals("")) continue;
					
					dataFileList.add(line);
				}
				br.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return dataFileList;
	}
	/**
	 * 物件フォルダ配下の復旧データファイルを使用して物件を復旧する
	 * @param pDataSystem
	 * @param pDataPath
	 * @param pContext
	 * @return 
	 */
	public static boolean restoreDataFile(DataSystem pDataSystem, String pDataPath, Context pContext){
		// Returns false if an early step throws, if the image folder holds no .info file, or if
		// the checklist step fails; in those cases the markers and log are not updated and
		// DATA_DAMAGED stays in place. Otherwise it returns true, even when some photos or the
		// checklist were reported as NG.
		boolean result = false;
		try{
			// One DataEdit instance performs every read and write of the project's data files in
			// this method.
			DataEdit de = new DataEdit();
			DataInfo dataInfo = null;
			ArrayList<DataImage> dataImage = new ArrayList<DataImage>();
			DataImage dataImageWork = null;
			DataObserve dataObserve = null;
			List<String> restoreFileList = new ArrayList<String>();
			File fileImage = null;
			File[] files = null;
			String readFileName = "";
			boolean bCheckFlg = true;
			InputStream iosc = null;
			
			// These three flags record which parts were actually rebuilt, and they decide which
			// save calls run at the end.
			boolean restoreInfoFlg = false;
			boolean restoreImageFlg = false;
			boolean restoreObserveFlg = false;
			
			// imageCnt counts photos that passed verification; imageCntAll tracks the size of the
			// photo list.
			int imageCnt = 0;
			int imageCntAll = 0;
			
			//INFODATを開く
			try {
			    // Any failure reading INFODAT is treated as damage and falls through to rebuilding
			    // the project information.
			    dataInfo = de.getInfoData(pDataSystem, pDataPath);
				LogAccess.outputLogThread("DamagedFileAccess", "restoreDataFile", "INFODATデータ読み込み 成功", null, "0", dataInfo, pDataSystem);
			} catch (Exception e){
				//INFODATが読み込めなければ復旧対象
				dataInfo = null;
			}
			
			if (dataInfo == null){
				//INFODATが無ければスケジュールファイルを確認し情報を復旧する
				String inFileNm = pDataPath;
				// Data file paths are built by plain string concatenation onto pDataPath, with no
				// separator added here.
				inFileNm += pDataSystem.getSCHEDULEDATFILE();
				File fileInfoworkc = new File(inFileNm);
				if (fileInfoworkc.exists()){
				    dataInfo = de.getScheduleData(pDataSystem, pDataPath);
					if (dataInfo != null){
						restoreInfoFlg = true;
						restoreFileList.add("OK物件情報");
						// The log file name is derived from the project number; for example,
						// project number P1 gives P1.log.
						dataInfo.setLOGFILE_NAME(dataInfo.getPROJECT_NO() + ".log");
						LogAccess.outputLogThread("DamagedFileAccess", "restoreDataFile", "スケジュールファイルから物件情報を復旧", null, "0", dataInfo, pDataSystem);
					}
				}
				// Reached when there is no schedule file or it yielded null: a fresh project
				// record is built from the system defaults and written back as schedule data.
				if (restoreInfoFlg == false){
					//スケジュールファイルも無い場合があるため新規として設定する
					dataInfo = new DataInfo();
					// Two specific device models get their unique ID from DataEdit's getVer3UUID
					// using the context; every other device gets a random UUID.
					if (Build.MODEL.equals("FZ-N1") || Build.MODEL.equals("FZ-X1")){
						dataInfo.setUNIQUE_ID(de.getVer3UUID(pContext));	
					}
					else{
						dataInfo.setUNIQUE_ID(UUID.randomUUID().toString());	
					}
					dataInfo.setUSERID(pDataSystem.getUserId_Default());
					dataInfo.setLINK_UNIQUE_ID("");   													//連携物件ID
					dataInfo.setLINK_USERID("");   														//連携ユーザID
					SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
					int phoneNumberLen = pDataSystem.getPhoneNumber().length();
					// The default project number is the current time as yyyyMMddHHmmss, a hyphen,
					// and the last four characters of the phone number; a phone number ending in
					// 5678 gives a fourteen-digit timestamp followed by -5678.
					String default_no = dtFmt.format(new java.util.Date()) + "-" + pDataSystem.getPhoneNumber().substring(phoneNumberLen-4);
					dataInfo.setPROJECT_NO(default_no);											//物件番号（デフォルトはシステム日時＋電話番号４桁とする）
					dataInfo.setDATE_SCHEDULE("");
					dataInfo.setDATE_START("");
					dataInfo.setDATE_END("");
					dataInfo.setTANTONAME(pDataSystem.getClientNm_Default());					//担当者をスマ端名とする
					dataInfo.setTANTOID(pDataSystem.getPhoneNumber());							//担当者ID
					dataInfo.setSYOZOKUID(pDataSystem.getSyozokuNm_Default());					//所属IDを所属名とする
					dataInfo.setSYOZOKUNAME(pDataSystem.getSyozokuCd_Default());						//所属名
					dataInfo.setCLIENTNAME(pDataSystem.getClientNm_Default());					//クライアント名
					dataInfo.setHASHTYPE(pDataSystem.getHashType());				//ハッシュ種別
					dataInfo.setDATA_PATH("");
					dataInfo.setMAP_URL("");
					dataInfo.setPROJECT_NM("");
					dataInfo.setPROJECT_ADDRESS("");
					dataInfo.setLASTUPDATE("");
					dataInfo.setSTATUS_PICTURE_CNT(0);
					dataInfo.setSTATUS_PICTURE_ALL(0);
					// DATA_PATH is first cleared and then set to the folder itself; for a new
					// record the share key, later used to set up decryption, is the folder's last
					// path segment, so a folder /x/abc gives abc.
					dataInfo.setDATA_PATH(pDataPath);
					dataInfo.setSHARE_KEY((new File(pDataPath)).getName());
					de.updateScheduleData(pDataSystem, dataInfo);
					restoreInfoFlg = true;
					restoreFileList.add("OK物件情報(新規として)");
				}
				// Always true at this point, since both branches above end by setting the flag, so
				// INFODAT is rewritten whenever it could not be read.
				if (restoreInfoFlg == true){
					//復旧フラグが立っている場合INFODATに復旧したデータを更新する
					de.updateInfoData(pDataSystem, dataInfo, 0, false, pDataSystem.getINFODATFILE(), true);
					LogAccess.outputLogThread("DamagedFileAccess", "restoreDataFile", "IMAGEDAT 復旧", null, "0", dataInfo, pDataSystem);
				}
		    	
			}
			//画像
			dataInfo.setSTATUS_PICTURE_CNT(0);
			dataInfo.setSTATUS_PICTURE_ALL(imageCntAll);
			//復号キーセット
			ComCrypt cryptObj = new ComCrypt("GWEB");
			cryptObj.setShareKey(dataInfo.getSHARE_KEY());
			LogAccess.outputLogThread("DamagedFileAccess", "restoreDataFile", "IMAGEデータを修復 開始", null, "0", dataInfo, pDataSystem);
			//IMAGEファイルがなければ何も復旧しない
			if (new File(pDataPath + pDataSystem.getIMAGEDATFILE()).exists()){
				try {
				    dataImage = (ArrayList<DataImage>) de.getImageData(pDataSystem, dataInfo, pDataPath);
					LogAccess.outputLogThread("DamagedFileAccess", "restoreDataFile", "IMAGEDAT読み込み成功", null, "0", dataInfo, pDataSystem);
				}catch (Exception e){
					//IMAGEDATが読み込めなければ写真リストから復旧する
					dataImage = null;
				}
				// A null or empty list, from a read failure or an empty IMAGEDAT, makes the method
				// rebuild the list from the picture list text (JIMAGESET); if that file is
				// missing, the list starts empty and only .info files will fill it.
				if (dataImage == null || dataImage.size() == 0){
					//JImageSetが存在しないと写真リストは取得できない
				    StringBuilder fileJImageSetPath = new StringBuilder(dataInfo.getDATA_PATH()); //物件フォルダパス取得
				    fileJImageSetPath.append(pDataSystem.getJIMAGESETFILE()); //写真リストファイルを取得
				    File fileJImageSet = new File(fileJImageSetPath.toString());
				    dataImage = new ArrayList<DataImage>();
				    if (fileJImageSet.exists()) {
				    	//写真リスト存在あり
				    	//写真リスト読み込み
						FileInputStream fis = null;
						BufferedReader bufferedreader = null;
						int totalcnt = 0;
						int totalwork = 0;
						String backGROUP_ID = "";
						try {
							fis = new FileInputStream(fileJImageSet);

							// The picture list is read as Shift_JIS, comma-separated; split with
							// limit -1 keeps trailing empty fields, so the field count correctly
							// shows which optional columns from index 12 up are present.
							bufferedreader = new BufferedReader(new InputStreamReader(fis, "shift-jis"));
							while(true) {
								String line = "";                              //読み込んだ１行の文字列を格納する変数
								line = bufferedreader.readLine();
								if (line == null) {
									break;
								}
								if (line.length() == 0) continue;                              //１行分が空データの場合スキップ
								//画像リストの行のデータを項目ごとに分割し、配列に格納
								String[] mstrRow;
								mstrRow = line.split(",", -1);
								//有効レコードのみ展開
								String disp_type = mstrRow[8];
								if (disp_type.equals("0") || disp_type.equals("2")){
									dataImageWork = new DataImage();
									dataImageWork.setSTATUS(0);          //未ダウンロード
									dataImageWork.setDATA_FILE("");
									dataImageWork.setLOADDATE("");
									dataImageWork.setHASHCODE("");
									//画像リストテキストの各項目をセット
									dataImageWork.setGROUP_ID(mstrRow[4]); 		//グループID
									dataImageWork.setGROUP_NM(mstrRow[5]); 		//グループ名称
									dataImageWork.setPICTURE_ID(mstrRow[6]); 	//画像ID
									dataImageWork.setPICTURE_NM(mstrRow[7]); 	//画像名称
									dataImageWork.setIMAGE_NM(mstrRow[7]);
									dataImageWork.setDISP_TYPE(mstrRow[8]); 										//画像表示形式区分
									dataImageWork.setGROUP_KBN(mstrRow[9]); 										//グループ区分
									dataImageWork.setDISP_ORDER(mstrRow[10]); 										//画像表示順序
									dataImageWork.setGPS_KBN(mstrRow[11]); 											//GPS区分
									dataImageWork.setGPS_LATITUDE("");
									dataImageWork.setGPS_LONGITUDE("");
									dataImageWork.setGPS_SATELLITECNT(0);
									dataImageWork.setAngle(0);
									// Column 12 is the output flag: a missing or empty field means
									// 1; otherwise the field is parsed as an integer.
									if (mstrRow.length > 12) {
										if (mstrRow[12].equals("")){
											dataImageWork.setOUTPUT(1); 	//帳簿出力対象フラグ
										}else{
											dataImageWork.setOUTPUT(Integer.parseInt(mstrRow[12])); 										//帳簿出力対象フラグ
										}
									}else{
										dataImageWork.setOUTPUT(1); 	//帳簿出力対象フラグ
									}
									//インフォメーションテキストコメント
									if (mstrRow.length > 13){
										// Inside comment fields the token --#-- stands for a line
										// break, so a field a--#--b becomes two lines.
										dataImageWork.setINFO_COMMENT(mstrRow[13].replace("--#--", "\n")); 	//インフォメーションテキストコメント								
									}
									else{
										dataImageWork.setINFO_COMMENT("");
									}
									//ブラックボードテキストコメント
									if (mstrRow.length > 14){
										dataImageWork.setBLACKBOARD_COMMENT(mstrRow[14].replace("--#--", "\n")); 	//ブラックボードテキストコメント
									}
									else{
										dataImageWork.setBLACKBOARD_COMMENT("");
									}
									//同期オプション
									if (mstrRow.length > 15){
										// The sync option defaults to 0 when the column is absent.
										dataImageWork.setSYNCHRONIZE(mstrRow[15]); 	//同期オプション
									}
									else{
										dataImageWork.setSYNCHRONIZE("0");
									}
									// Column 16 is used only when the project's blackboard display
									// flag is 1; otherwise the entry keeps whatever flag a new
									// DataImage starts with.
									if(dataInfo.getBLACKBOARD_DISP_FLG().equals("1") && mstrRow.length > 16){
										dataImageWork.setBLACKBOARD_DISP_FLG(mstrRow[16]); 	//ブラックボードフラグ
									}
									//写真属性とりあえず初期値を設定
									dataImageWork.setCOMMENT(""); 						//写真上に表示するコメント
									dataImageWork.setGPS_ADD_FLG("0"); 						//緯度経度情報への繰り込みフラグ
								}
								//インポートにより制御値を判定
								if (backGROUP_ID.equals(mstrRow[4])) {
									//グループIDが前データと同じ場合、グループ内番号をカウントアップ
									totalwork = totalwork + 1;
									if (disp_type.equals("0") || disp_type.equals("2")) {
										//シーケンス番号をセットしバッファの配列へ追加
										dataImageWork.setSEQ_NO(totalcnt);
										dataImageWork.setGROUP_NO(1);
										dataImageWork.setGSEQ_NO(totalwork);

										dataImage.add(dataImageWork);

									}
								}
								else {
									//グループIDが前データと異なる場合、シーケンス番号をカウントアップしグループ内番号を1とする
									totalcnt = totalcnt + 1;
									// Sequence numbers follow runs of equal group IDs: rows with
									// group IDs A, A, B get SEQ_NO/GSEQ_NO 1/1, 1/2 and 2/1. A
									// hidden row still uses up its slot, so a hidden second A row
									// makes the next A row 1/3. GROUP_NO is always 1 from this
									// source.
									totalwork = 1;
									if (disp_type.equals("0") || disp_type.equals("2")) {
										//シーケンス番号をセットしバッファの配列へ追加
										dataImageWork.setSEQ_NO(totalcnt);
										dataImageWork.setGROUP_NO(1);
										dataImageWork.setGSEQ_NO(totalwork);

										dataImage.add(dataImageWork);

									}
								}
								// The previous group ID is taken from every row, added or not, so
								// hidden rows still continue or split runs.
								backGROUP_ID = mstrRow[4];
							}
							bufferedreader.close();
						} catch (Exception e) {
						    e.printStackTrace();
						} finally {
						    if(fis!=null){
						        try {
									fis.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
						    }
						}
				    }
					// imageCntAll becomes the rebuilt list size, but only on this rebuild path;
					// when IMAGEDAT loaded normally it stays 0 until the final recount.
					imageCntAll = dataImage.size();
				}
				//写真フォルダ配下の.infoファイルを読み込む
				fileImage = new File(pDataPath + pDataSystem.getIMAGEPATH() + File.separator);
				// Each photo is expected to have a .info file in the image folder; an empty
				// listing ends the method here with false, before any marker is written.
				files = fileImage.listFiles(getInfoFileFilter());
				if (files.length <= 0){
					return(result);
				}else{
					for(int i=0; i<files.length; i++){
						bCheckFlg = true;
						try {
							// getImageDataInfo parses one .info file; a thrown exception is
							// treated the same as a null result.
							dataImageWork = de.getImageDataInfo(pDataSystem, dataInfo, files[i].toString());
						}catch (Exception e){
							dataImageWork = null;
						}
						if (dataImageWork == null) {
							 //読み込めなかったらちゃんと復旧しきれていないことを表示する
							String fileNameWork = files[i].getName();
							// Without readable data, the photo is identified from its file name.
							// For a name like img_12.info, the text between the last underscore
							// and the last dot (12) is parsed and matched against SEQ_NO to find a
							// picture name for the NG line; with no match, the number itself is
							// reported.
							int lastIndex = fileNameWork.lastIndexOf("_");
							int lastIndex2 = fileNameWork.lastIndexOf(".");
							fileNameWork = fileNameWork.substring(lastIndex + 1, lastIndex2);
							int iImgNo = Integer.parseInt(fileNameWork);
							//ログ出力写真名取得
							for (int j = 0; j < dataImage.size(); j++) {
								if (dataImage.get(j).getSEQ_NO() == iImgNo){
									fileNameWork = dataImage.get(j).getPICTURE_NM();
									break;
								}
							}
							restoreFileList.add("NG写真:" + fileNameWork);
						}
						else{
							//復旧が成功しているが画像復号を行う
							try{
								//ハッシュチェック
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getHASHCODE();

								iosc = new FileInputStream(readFileName);
								// available() on a freshly opened file stream serves as the size
								// test, and 0 is treated as an empty file.
								int in = iosc.available();
								iosc.close();
								if (in <= 0){
									throw new Exception("ハッシュコード0kbにてエラー");
								}
				
								File csv = new File(readFileName);
								BufferedReader br = new BufferedReader(new FileReader(csv));
								
								String line = "";  
								line = br.readLine();
								if (line.equals("")){
									br.close();
									throw new Exception("ハッシュコード複合化エラー");
								}
								String strHashCode = cryptObj.DecryptString(line);
								if (strHashCode.equals("")){
									br.close();
									throw new Exception("ハッシュコード複合化エラー");
								}
								br.close();

								//JPGファイル
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE();
								iosc = new FileInputStream(readFileName);
								in = iosc.available();
								iosc.close();
								if (in <= 0){
									throw new Exception("JPGファイル0kbにてエラー");
								}
								String strHashValue = ComputeHash.ComputeFileHashMD5(readFileName);
								if (strHashCode.equals(strHashValue) == false){
									throw new Exception("表示用ファイル不正");
								}
								//CRPファイル
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".crp";
								iosc = new FileInputStream(readFileName);
								in = iosc.available();
								iosc.close();
								if (in <= 0){
									throw new Exception("CRPファイル0kbにてエラー");
								}
								//復号
								cryptObj.DecryptFile(readFileName, readFileName + ".dec");  
								//ハッシュ
								strHashValue = ComputeHash.ComputeFileHashMD5(readFileName + ".dec");
								if (strHashCode.equals(strHashValue) == false){
									throw new Exception("送信用ファイル不正");
								}
								//ORGファイル
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".org";
								iosc = new FileInputStream(readFileName);
								in = iosc.available();
								iosc.close();
								if (in <= 0){
									throw new Exception("ORGファイル0kbにてエラー");
								}
								//復号
								cryptObj.DecryptFile(readFileName, readFileName + ".dec");
							}
							catch (Exception ex){
								bCheckFlg = false;
							}
							finally{
								// The temporary .crp.dec and .org.dec files are deleted here on
								// both the pass and the fail path.
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".crp.dec";
								File workpicfile1 = new File(readFileName);
								if (workpicfile1.exists()) {
									workpicfile1.delete();
								}
								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".org.dec";
								File workpicfile2 = new File(readFileName);
								if (workpicfile2.exists()) {
									workpicfile2.delete();
								}
							}
							//ここまで来たら画像の復旧が成功している
							if (bCheckFlg){
								boolean bSetFlg = false;
								imageCnt += 1;
								//BufferにすでにあるデータかInfoファイルにしかないデータか判定
								for (int idx = 0; idx < dataImage.size(); idx++) {
									if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() == dataImageWork.getGROUP_NO() && dataImage.get(idx).getGSEQ_NO() == dataImageWork.getGSEQ_NO()){
										//情報UP (Infoファイルの情報を優先)
										dataImage.get(idx).setAngle(dataImageWork.getAngle());
										dataImage.get(idx).setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
										dataImage.get(idx).setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
										dataImage.get(idx).setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
										dataImage.get(idx).setCOMMENT(dataImageWork.getCOMMENT());
										dataImage.get(idx).setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
										dataImage.get(idx).setDATA_FILE(dataImageWork.getDATA_FILE());
										dataImage.get(idx).setDATA_KBN(dataImageWork.getDATA_KBN());
										dataImage.get(idx).setDISP_ORDER(dataImageWork.getDISP_ORDER());
										dataImage.get(idx).setDISP_TYPE(dataImageWork.getDISP_TYPE());
										dataImage.get(idx).setGPS_KBN(dataImageWork.getGPS_KBN());
										dataImage.get(idx).setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
										dataImage.get(idx).setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
										dataImage.get(idx).setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
										dataImage.get(idx).setGROUP_ID(dataImageWork.getGROUP_ID());
										dataImage.get(idx).setGROUP_KBN(dataImageWork.getGROUP_KBN());
										dataImage.get(idx).setGROUP_NM(dataImageWork.getGROUP_NM());
										dataImage.get(idx).setGROUP_NO(dataImageWork.getGROUP_NO());
										dataImage.get(idx).setGSEQ_NO(dataImageWork.getGSEQ_NO());
										dataImage.get(idx).setHASHCODE(dataImageWork.getHASHCODE());
										dataImage.get(idx).setIMAGE_NM(dataImageWork.getIMAGE_NM());
										dataImage.get(idx).setLOADDATE(dataImageWork.getLOADDATE());
										dataImage.get(idx).setOUTPUT(dataImageWork.getOUTPUT());
										dataImage.get(idx).setPICTURE_ID(dataImageWork.getPICTURE_ID());
										dataImage.get(idx).setPICTURE_NM(dataImageWork.getPICTURE_NM());
										dataImage.get(idx).setSEQ_NO(dataImageWork.getSEQ_NO());
										dataImage.get(idx).setSTATUS(dataImageWork.getSTATUS());
										bSetFlg = true;
										break;
									}
								}
								if (bSetFlg == false) {
									//追加用にシーケンス順の前か後かを特定する
									int iInsertIdx = -1;
									for (int idx = 0; idx < dataImage.size(); idx++) {
										if (dataImage.get(idx).getSEQ_NO() > dataImageWork.getSEQ_NO()) {
											iInsertIdx = idx;
											break;
										} else if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() > dataImageWork.getGROUP_NO()) {
											iInsertIdx = idx;
											break;
										} else if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() == dataImageWork.getGROUP_NO() && dataImage.get(idx).getGSEQ_NO() > dataImageWork.getGSEQ_NO()) {
											iInsertIdx = idx;
											break;
										}
									}
									//追加
									DataImage dataImageAdd = new DataImage();
									dataImageAdd.setAngle(dataImageWork.getAngle());
									dataImageAdd.setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
									dataImageAdd.setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
									dataImageAdd.setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
									dataImageAdd.setCOMMENT(dataImageWork.getCOMMENT());
									dataImageAdd.setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
									dataImageAdd.setDATA_FILE(dataImageWork.getDATA_FILE());
									dataImageAdd.setDATA_KBN(dataImageWork.getDATA_KBN());
									dataImageAdd.setDISP_ORDER(dataImageWork.getDISP_ORDER());
									dataImageAdd.setDISP_TYPE(dataImageWork.getDISP_TYPE());
									dataImageAdd.setGPS_KBN(dataImageWork.getGPS_KBN());
									dataImageAdd.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
									dataImageAdd.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
									dataImageAdd.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
									dataImageAdd.setGROUP_ID(dataImageWork.getGROUP_ID());
									dataImageAdd.setGROUP_KBN(dataImageWork.getGROUP_KBN());
									dataImageAdd.setGROUP_NM(dataImageWork.getGROUP_NM());
									dataImageAdd.setGROUP_NO(dataImageWork.getGROUP_NO());
									dataImageAdd.setGSEQ_NO(dataImageWork.getGSEQ_NO());
									dataImageAdd.setHASHCODE(dataImageWork.getHASHCODE());
									dataImageAdd.setIMAGE_NM(dataImageWork.getIMAGE_NM());
									dataImageAdd.setLOADDATE(dataImageWork.getLOADDATE());
									dataImageAdd.setOUTPUT(dataImageWork.getOUTPUT());
									dataImageAdd.setPICTURE_ID(dataImageWork.getPICTURE_ID());
									dataImageAdd.setPICTURE_NM(dataImageWork.getPICTURE_NM());
									dataImageAdd.setSEQ_NO(dataImageWork.getSEQ_NO());
									dataImageAdd.setSTATUS(dataImageWork.getSTATUS());
									if (iInsertIdx < 0) {
										dataImage.add(dataImageAdd);
									} else {
										dataImage.add(iInsertIdx, dataImageAdd);
									}
									// imageCntAll grows for each inserted entry, but it is
									// replaced by the list size before the counts are stored.
									imageCntAll = imageCntAll + 1;
								}
								// Result lines start with OK or NG followed by what was checked;
								// these lines become the DATA_RESTORE file and the log entry.
								restoreFileList.add("OK写真:" + dataImageWork.getPICTURE_NM());
								restoreImageFlg = true;
							}
							else{
								restoreFileList.add("NG写真:" + dataImageWork.getPICTURE_NM());
							}
						}
					}
					// The photo list and counts are saved only if at least one photo passed.
					// STATUS_PICTURE_CNT gets the number verified and STATUS_PICTURE_ALL the full
					// list size, so 3 verified out of 5 listed gives 3 and 5.
					if (restoreImageFlg == true){
						imageCntAll = dataImage.size();
						dataInfo.setSTATUS_PICTURE_CNT(imageCnt);
						dataInfo.setSTATUS_PICTURE_ALL(imageCntAll);
						//復旧写真をIMAGEDATに保存
						de.updateImageData(pDataSystem, dataInfo, dataImage, false, true);
					}

				}
			}
			//チェックリスト
			//OBSERVEDATが有ればチェックリストを復旧する
			if (new File(pDataPath + pDataSystem.getOBSERVEDATFILE()).exists()){
			    try {
			    	try{
						dataObserve = de.getObserveData(pDataSystem, dataInfo, pDataPath);
			    	}catch (Exception e){
			    		//ignore
			    	}
			    	String fileNameWork = "";
					// A missing observe record, or one with no data file name, is replaced by a
					// fresh record numbered 1. Its file is the project number plus .OBS, it is
					// stamped with the current time, every status is 0, and its checklist file
					// path lies under the observe folder.
					if (dataObserve == null){
						dataObserve = new DataObserve();
						final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						dataObserve.setSEQ_NO(1);
						dataObserve.setDATA_FILE(dataInfo.getPROJECT_NO() + ".OBS"); 
						dataObserve.setLOADDATE(sdf.format(new Date()));
						dataObserve.setAssemblyVersion(dataInfo.getCHECKLIST_ID()); 
						dataObserve.setSTATUS(0);		
						//項目数分セット
						dataObserve.setSTATUS1(0);		
						dataObserve.setSTATUS2(0);		
						dataObserve.setSTATUS3(0);		
						dataObserve.setSTATUS4(0);		
						dataObserve.setSTATUS5(0);		
						dataObserve.setSTATUS6(0);		
						dataObserve.setSTATUS7(0);		
						dataObserve.setSTATUS8(0);		
						dataObserve.setSTATUS9(0);		
						fileNameWork = dataInfo.getDATA_PATH() + pDataSystem.getOBSERVEPATH() + File.separator + dataInfo.getPROJECT_NO() + ".OBS";
					}else if (dataObserve.getDATA_FILE().equals("")){
						dataObserve = new DataObserve();
						final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						dataObserve.setSEQ_NO(1);
						dataObserve.setDATA_FILE(dataInfo.getPROJECT_NO() + ".OBS"); 
						dataObserve.setLOADDATE(sdf.format(new Date()));
						dataObserve.setAssemblyVersion(dataInfo.getCHECKLIST_ID()); 
						dataObserve.setSTATUS(0);		
						//項目数分セット
						dataObserve.setSTATUS1(0);		
						dataObserve.setSTATUS2(0);		
						dataObserve.setSTATUS3(0);		
						dataObserve.setSTATUS4(0);		
						dataObserve.setSTATUS5(0);		
						dataObserve.setSTATUS6(0);		
						dataObserve.setSTATUS7(0);		
						dataObserve.setSTATUS8(0);		
						dataObserve.setSTATUS9(0);		
						fileNameWork = dataInfo.getDATA_PATH() + pDataSystem.getOBSERVEPATH() + File.separator + dataInfo.getPROJECT_NO() + ".OBS";
					}else{
						// An existing record keeps its own data file name, resolved under the
						// observe folder.
						fileNameWork = dataInfo.getDATA_PATH() + pDataSystem.getOBSERVEPATH() + File.separator + dataObserve.getDATA_FILE();
					}
					if (fileNameWork.equals("")){
						restoreFileList.add("NGチェックリスト");
					}else{
						DataCheckListXml xmlData = null;
						try{
							 // SAXフィードパーサーを作成する
							SaxFeedParser sfp = new SaxFeedParser(fileNameWork);
							 // 読み取り要素と戻されるオブジェクトの型を指定する表を作成する
							 HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();
							 elementsToRead.put("CheckList".toLowerCase(), DataCheckListCheckList.class);
							 elementsToRead.put("DataList".toLowerCase(), DataCheckListDataList.class);
							 elementsToRead.put("CheckVersion".toLowerCase(), DataCheckListCheckVersion.class);
							 elementsToRead.put("CheckGroup".toLowerCase(), DataCheckListCheckGroup.class);
							 xmlData = new DataCheckListXml(sfp.parse(elementsToRead));
							int iCheckGroupCnt = xmlData.getmCheckGroupList().size();
							  
							//1から順番にSTATUSを記録する
							for(int j = 1; j < iCheckGroupCnt; j++){
								try{
									String strStatus = ((DataCheckListCheckGroup) xmlData.getmCheckGroupList().get(j)).getmStatus();
									int iStatus = "".equals(strStatus) ? 0 : Integer.parseInt(strStatus);
									String methodName = "setSTATUS";
									String num = String.valueOf(j);
									Method setMethod = dataObserve.getClass().getMethod(methodName + num,  new Class[] {int.class});
									setMethod.invoke(dataObserve, iStatus);	
								}catch (Exception e){
									break;
								}
							}
							// A successful parse marks the checklist restored even if the status
							// loop stopped early.
							restoreObserveFlg = true;							
							restoreFileList.add("OKチェックリスト");
						} catch(Exception e){
							xmlData = null;
						}
						// If the checklist file cannot be parsed, the JCHECKLIST file from the
						// project folder is copied to that path, and the observe record keeps the
						// statuses it already had.
						if (xmlData == null){
							//fileNameWorkが読み込めない場合jcheckfileからコピーしてみる
						    StringBuilder fileJImageSetPath = new StringBuilder(dataInfo.getDATA_PATH()); //物件フォルダパス取得
						    fileJImageSetPath.append(pDataSystem.getJCHECKLISTFILE()); 
							if (new File(fileJImageSetPath.toString()).exists()) {
								//チェックリスト存在あり
								FileAccess.copyFile(fileJImageSetPath.toString(), fileNameWork);
								restoreObserveFlg = true;
								restoreFileList.add("OKチェックリスト");							
							}
							else{
								restoreFileList.add("NGチェックリスト");							
							}
						}
					}
					// A restored checklist sets both the record's overall status and the project's
					// checklist status to 1 before saving.
					if (restoreObserveFlg == true){
						//チェックリストのネストレベルもOKかNGかに変更する
						dataObserve.setSTATUS(1); 												//OK
						dataInfo.setSTATUS_CHECKLIST(1);
						de.updateObserveData(pDataSystem, dataInfo, dataObserve, false, true); 	//チェックリスト復旧データ
					}
				} catch (Exception e){
				    e.printStackTrace();
				    return(result);
				}
			}
			//INFODATに復旧したデータを更新する
			if (restoreImageFlg == false && restoreObserveFlg == false){
				de.updateInfoData(pDataSystem, dataInfo, 0, false, pDataSystem.getINFODATFILE(), true);
			}
			//復旧データファイル出力
			writeRestoreFile(pDataPath, restoreFileList);
			//復旧ログにも出力する。
			writeRestoreRogFile(pDataSystem, dataInfo, restoreFileList);
			//破損データは不要のため消す
			deleteDamagedFile(pDataPath);
		
			result = true;
		}catch (Exception e){
			result = false;
		    e.printStackTrace();
		}
		
		return result;
	}
	
		/**
		 * 復旧用.infoファイルのファイルフィルタを取得する
		 * @return  ファイルフィルタオブジェクト
		 */
		private static FileFilter getInfoFileFilter() {
			// Accepts any name containing .info after its first character, judged by the last
			// occurrence: a.info and a.info.bak pass, while a name that is just .info fails
			// because its index is 0.
			FileFilter infoFileFilter = new FileFilter() {
	
				/**
				 *
				 * @param file フィルタをかけるファイル
				 */
				public boolean accept(File file) {
					//ファイル名に.infoを含むファイルのみ対象とする
					String fileNameWork = file.getName();
					int lastIndex = fileNameWork.lastIndexOf(".info");
					if (lastIndex > 0){
						return true;
					}
					else{
						return false;
					}
				}
			};
			return infoFileFilter;
		}

		/**
		 * 画像リストテキストを使用して写真リストを復旧する
		 * @param pDataSystem  大元システムデータ
		 * @param pDataInfo  　物件情報データ
		 * @return
		 */
		public static boolean restoreImageListFile(DataSystem pDataSystem, DataInfo pDataInfo) {
			// Unlike restoreDataFile, this makes no hash or decryption check: every .info file
			// that parses is counted and merged. It returns false when there are no .info files,
			// when any .info file fails to parse, or on an exception; a single parse failure still
			// lets the other photos be saved.
			boolean result = true;
			try {
				boolean bErrorFlg = false;
				DataEdit de = new DataEdit();
				ArrayList<DataImage> dataImage = new ArrayList<DataImage>();
				DataImage dataImageWork = null;
				File fileImage = null;
				File[] files = null;
				int imageCnt = 0;
				int imageCntAll = 0;
				// Counts are cleared first, so an exit before the final store leaves zeros in the
				// passed-in object.
				pDataInfo.setSTATUS_PICTURE_CNT(0);
				pDataInfo.setSTATUS_PICTURE_ALL(0);
				//復号キーセット
				ComCrypt cryptObj = new ComCrypt("GWEB");
				cryptObj.setShareKey(pDataInfo.getSHARE_KEY());
			    // The picture list path is built from the project's DATA_PATH, so pDataInfo must
			    // already hold the folder path.
			    StringBuilder fileJImageSetPath = new StringBuilder(pDataInfo.getDATA_PATH()); //物件フォルダパス取得
			    fileJImageSetPath.append(pDataSystem.getJIMAGESETFILE()); //写真リストファイルを取得
			    File fileJImageSet = new File(fileJImageSetPath.toString());
				// Parsing matches restoreDataFile: the same columns, defaults and run-based
				// numbering.
				if (fileJImageSet.exists()) {
					//JIMAGESETが有れば写真リスト読み込み
					FileInputStream fis = null;
					BufferedReader bufferedreader = null;
					int totalcnt = 0;
					int totalwork = 0;
					String backGROUP_ID = "";
					try {
						fis = new FileInputStream(fileJImageSet);

						bufferedreader = new BufferedReader(new InputStreamReader(fis, "shift-jis"));
						while(true) {
							String line = "";                              //読み込んだ１行の文字列を格納する変数
							line = bufferedreader.readLine();
							if (line == null) {
								break;
							}
							if (line.length() == 0) continue;  //１行分が空データの場合スキップ
							//画像リストの行のデータを項目ごとに分割し、配列に格納
							String[] mstrRow;
							mstrRow = line.split(",", -1);
							//有効レコードのみ展開
							String disp_type = mstrRow[8];
							if (disp_type.equals("0") || disp_type.equals("2")){
								dataImageWork = new DataImage();
								
								dataImageWork.setSTATUS(0);          //未ダウンロード
								dataImageWork.setDATA_FILE("");
								dataImageWork.setLOADDATE("");
								dataImageWork.setHASHCODE("");

								//画像リストテキストの各項目をセット
								dataImageWork.setGROUP_ID(mstrRow[4]); 		//グループID
								dataImageWork.setGROUP_NM(mstrRow[5]); 		//グループ名称
								dataImageWork.setPICTURE_ID(mstrRow[6]); 	//画像ID
								dataImageWork.setPICTURE_NM(mstrRow[7]); 	//画像名称
								dataImageWork.setIMAGE_NM(mstrRow[7]);
								dataImageWork.setDISP_TYPE(mstrRow[8]); 										//画像表示形式区分
								dataImageWork.setGROUP_KBN(mstrRow[9]); 										//グループ区分
								dataImageWork.setDISP_ORDER(mstrRow[10]); 										//画像表示順序
								dataImageWork.setGPS_KBN(mstrRow[11]); 											//GPS区分
								dataImageWork.setGPS_LATITUDE("");
								dataImageWork.setGPS_LONGITUDE("");
								dataImageWork.setGPS_SATELLITECNT(0);
								dataImageWork.setAngle(0);
								if (mstrRow.length > 12) {
									if (mstrRow[12].equals("")){
										dataImageWork.setOUTPUT(1); 	//帳簿出力対象フラグ
									}else{
										dataImageWork.setOUTPUT(Integer.parseInt(mstrRow[12])); 										//帳簿出力対象フラグ
									}
								}else{
									dataImageWork.setOUTPUT(1); 	//帳簿出力対象フラグ
								}
								//インフォメーションテキストコメント
								if (mstrRow.length > 13){
									dataImageWork.setINFO_COMMENT(mstrRow[13].replace("--#--", "\n")); 	//インフォメーションテキストコメント								
								}
								else{
									dataImageWork.setINFO_COMMENT("");
								}
								//ブラックボードテキストコメント
								if (mstrRow.length > 14){
									dataImageWork.setBLACKBOARD_COMMENT(mstrRow[14].replace("--#--", "\n")); 	//ブラックボードテキストコメント
								}
								else{
									dataImageWork.setBLACKBOARD_COMMENT("");
								}
								//同期オプション
								if (mstrRow.length > 15){
									dataImageWork.setSYNCHRONIZE(mstrRow[15]); 	//同期オプション
								}
								else{
									dataImageWork.setSYNCHRONIZE("0");
								}
								if(pDataInfo.getBLACKBOARD_DISP_FLG().equals("1") && mstrRow.length > 16){
									dataImageWork.setBLACKBOARD_DISP_FLG(mstrRow[16]); 	//ブラックボードフラグ
								}
								//写真属性とりあえず初期値を設定
								dataImageWork.setCOMMENT(""); 						//写真上に表示するコメント
								dataImageWork.setGPS_ADD_FLG("0"); 						//緯度経度情報への繰り込みフラグ
							}
							//インポートにより制御値を判定
							if (backGROUP_ID.equals(mstrRow[4])) {
								//グループIDが前データと同じ場合、グループ内番号をカウントアップ
								totalwork = totalwork + 1;
								if (disp_type.equals("0") || disp_type.equals("2")) {
									//シーケンス番号をセットしバッファの配列へ追加
									dataImageWork.setSEQ_NO(totalcnt);
									dataImageWork.setGROUP_NO(1);
									dataImageWork.setGSEQ_NO(totalwork);
									dataImage.add(dataImageWork);
								}
							}
							else {
								//グループIDが前データと異なる場合、シーケンス番号をカウントアップしグループ内番号を1とする
								totalcnt = totalcnt + 1;
								totalwork = 1;
								if (disp_type.equals("0") || disp_type.equals("2")) {
									//シーケンス番号をセットしバッファの配列へ追加
									dataImageWork.setSEQ_NO(totalcnt);
									dataImageWork.setGROUP_NO(1);
									dataImageWork.setGSEQ_NO(totalwork);
									dataImage.add(dataImageWork);
								}
							}
							backGROUP_ID = mstrRow[4];
						}
						bufferedreader.close();
					} catch (Exception e) {
						e.printStackTrace();
						// A read error is logged, and the entries parsed so far are kept, so the
						// rebuild continues with a partial list.
						LogAccess.outputLogThread("DamagedFileAccess", "restoreImageListFile", "修復処理 エラー:" + e.getMessage(), null, "1", pDataInfo, pDataSystem);
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				imageCntAll = dataImage.size();
				//写真フォルダ配下の.infoファイルを読み込む
				fileImage = new File(pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator);
				files = fileImage.listFiles(getInfoFileFilter());
				// With no .info files nothing can be restored, and false is returned without
				// saving anything.
				if (files.length <= 0){
					return(false);
				}else{
					for(int i=0; i<files.length; i++){
						try {
							dataImageWork = de.getImageDataInfo(pDataSystem, pDataInfo, files[i].toString());
						}catch (Exception e){
							dataImageWork = null;
							// A failed parse marks the whole call as failed but does not stop the
							// remaining files from being merged.
							bErrorFlg = true;
						}
						//読み込めたデータのみ反映する
						if (dataImageWork != null) {
							boolean bSetFlg = false;
							// imageCnt counts each readable .info file, whether it updated an
							// existing entry or was inserted.
							imageCnt += 1;
							//BufferにすでにあるデータかInfoファイルにしかないデータか判定
							for (int idx = 0; idx < dataImage.size(); idx++) {
								if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() == dataImageWork.getGROUP_NO() && dataImage.get(idx).getGSEQ_NO() == dataImageWork.getGSEQ_NO()){
									//情報UP (Infoファイルの情報を優先)
									dataImage.get(idx).setAngle(dataImageWork.getAngle());
									dataImage.get(idx).setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
									dataImage.get(idx).setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
									dataImage.get(idx).setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
									dataImage.get(idx).setCOMMENT(dataImageWork.getCOMMENT());
									dataImage.get(idx).setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
									dataImage.get(idx).setDATA_FILE(dataImageWork.getDATA_FILE());
									dataImage.get(idx).setDATA_KBN(dataImageWork.getDATA_KBN());
									dataImage.get(idx).setDISP_ORDER(dataImageWork.getDISP_ORDER());
									dataImage.get(idx).setDISP_TYPE(dataImageWork.getDISP_TYPE());
									dataImage.get(idx).setGPS_KBN(dataImageWork.getGPS_KBN());
									dataImage.get(idx).setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
									dataImage.get(idx).setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
									dataImage.get(idx).setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
									dataImage.get(idx).setGROUP_ID(dataImageWork.getGROUP_ID());
									dataImage.get(idx).setGROUP_KBN(dataImageWork.getGROUP_KBN());
									dataImage.get(idx).setGROUP_NM(dataImageWork.getGROUP_NM());
									dataImage.get(idx).setGROUP_NO(dataImageWork.getGROUP_NO());
									dataImage.get(idx).setGSEQ_NO(dataImageWork.getGSEQ_NO());
									dataImage.get(idx).setHASHCODE(dataImageWork.getHASHCODE());
									dataImage.get(idx).setIMAGE_NM(dataImageWork.getIMAGE_NM());
									dataImage.get(idx).setLOADDATE(dataImageWork.getLOADDATE());
									dataImage.get(idx).setOUTPUT(dataImageWork.getOUTPUT());
									dataImage.get(idx).setPICTURE_ID(dataImageWork.getPICTURE_ID());
									dataImage.get(idx).setPICTURE_NM(dataImageWork.getPICTURE_NM());
									dataImage.get(idx).setSEQ_NO(dataImageWork.getSEQ_NO());
									dataImage.get(idx).setSTATUS(dataImageWork.getSTATUS());
									bSetFlg = true;
									break;
								}
							}
							if (bSetFlg == false) {
								//追加用にシーケンス順の前か後かを特定する
								int iInsertIdx = -1;
								for (int idx = 0; idx < dataImage.size(); idx++) {
									if (dataImage.get(idx).getSEQ_NO() > dataImageWork.getSEQ_NO()) {
										iInsertIdx = idx;
										break;
									} else if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() > dataImageWork.getGROUP_NO()) {
										iInsertIdx = idx;
										break;
									} else if (dataImage.get(idx).getSEQ_NO() == dataImageWork.getSEQ_NO() && dataImage.get(idx).getGROUP_NO() == dataImageWork.getGROUP_NO() && dataImage.get(idx).getGSEQ_NO() > dataImageWork.getGSEQ_NO()) {
										iInsertIdx = idx;
										break;
									}
								}
								//追加
								DataImage dataImageAdd = new DataImage();
								dataImageAdd.setAngle(dataImageWork.getAngle());
								dataImageAdd.setBLACKBOARD_DISP_FLG(dataImageWork.getBLACKBOARD_DISP_FLG());
								dataImageAdd.setBLACKBOARD_ID(dataImageWork.getBLACKBOARD_ID());
								dataImageAdd.setBLACKBOARD_XMLFILE(dataImageWork.getBLACKBOARD_XMLFILE());
								dataImageAdd.setCOMMENT(dataImageWork.getCOMMENT());
								dataImageAdd.setGPS_ADD_FLG(dataImageWork.getGPS_ADD_FLG());
								dataImageAdd.setDATA_FILE(dataImageWork.getDATA_FILE());
								dataImageAdd.setDATA_KBN(dataImageWork.getDATA_KBN());
								dataImageAdd.setDISP_ORDER(dataImageWork.getDISP_ORDER());
								dataImageAdd.setDISP_TYPE(dataImageWork.getDISP_TYPE());
								dataImageAdd.setGPS_KBN(dataImageWork.getGPS_KBN());
								dataImageAdd.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
								dataImageAdd.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
								dataImageAdd.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
								dataImageAdd.setGROUP_ID(dataImageWork.getGROUP_ID());
								dataImageAdd.setGROUP_KBN(dataImageWork.getGROUP_KBN());
								dataImageAdd.setGROUP_NM(dataImageWork.getGROUP_NM());
								dataImageAdd.setGROUP_NO(dataImageWork.getGROUP_NO());
								dataImageAdd.setGSEQ_NO(dataImageWork.getGSEQ_NO());
								dataImageAdd.setHASHCODE(dataImageWork.getHASHCODE());
								dataImageAdd.setIMAGE_NM(dataImageWork.getIMAGE_NM());
								dataImageAdd.setLOADDATE(dataImageWork.getLOADDATE());
								dataImageAdd.setOUTPUT(dataImageWork.getOUTPUT());
								dataImageAdd.setPICTURE_ID(dataImageWork.getPICTURE_ID());
								dataImageAdd.setPICTURE_NM(dataImageWork.getPICTURE_NM());
								dataImageAdd.setSEQ_NO(dataImageWork.getSEQ_NO());
								dataImageAdd.setSTATUS(dataImageWork.getSTATUS());
								if (iInsertIdx < 0) {
									dataImage.add(dataImageAdd);
								} else {
									dataImage.add(iInsertIdx, dataImageAdd);
								}
								imageCntAll = imageCntAll + 1;
							}
						}
					}
					//改めて連番で表示順を振り直す
					for (int idx = 0; idx < dataImage.size(); idx++) {
						dataImage.get(idx).setDISP_ORDER(String.valueOf(idx + 1));
					}
					imageCntAll = dataImage.size();
					pDataInfo.setSTATUS_PICTURE_CNT(imageCnt);
					pDataInfo.setSTATUS_PICTURE_ALL(imageCntAll);
					//復旧写真をIMAGEDATに保存
					de.updateImageData(pDataSystem, pDataInfo, dataImage, false, true);
					de.updateInfoData(pDataSystem, pDataInfo, 0, false, pDataSystem.getINFODATFILE(), true);
				}
				
				// True only if every .info file parsed.
				result = !bErrorFlg;
			} catch (Exception e){
				e.printStackTrace();
				LogAccess.outputLogThread("DamagedFileAccess", "restoreImageListFile", "修復処理 エラー:" + e.getMessage(), null, "1", pDataInfo, pDataSystem);
				result = false;
			}
			return result;
		}
}
