/*
 * Downloads a licence file and then a zipped bundle of settings files from a server through
 * InternetAccess, unpacks them into the folders held by DataSystem, and records when the download
 * ran. The one-argument UpdateSettings creates its own InternetAccess and deletes that object's
 * work folder afterwards. The three-argument form fetches the licence, reads it through
 * LicenceDataAccess, compares its user id and affiliation with the stored defaults, and then calls
 * downloadSettingsDataAll, forcing a full refresh when they differ. mDataSystem is shared state:
 * each UpdateSettings call sets it, and the private helpers read it, so they must only run after
 * it is set.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataLicence;
import jp.co.dradelor.gweb.data.common.DataSystem;

public class DownLoadSettings {


	/**
	 * Null until an UpdateSettings call assigns it; the private download helpers dereference it
	 * without checking.
	 */
	private DataSystem mDataSystem = null;


	/**
	 * 設定ファイル群更新
	 * @param pDataSystem
	 * @return	1	：	ダウンロード成功
	 * 0	：	該当データなし
	 * -1	：	例外発生
	 */
	public int UpdateSettings(DataSystem pDataSystem) {

		InternetAccess ia = null;
		int ret = -1;

		try {
			mDataSystem = pDataSystem;
			ia = new InternetAccess(mDataSystem, true);
			// Licence number 0 selects the "dlicence" download mode.
			ret = UpdateSettings(ia,pDataSystem,0);

		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			if (ia != null) {
				// Runs even when the download throws, so temporary files never outlive the call.
				FileAccess.deleteFile(new File(ia.getWorkFolder()));
			}
		}

		return ret;
	}

	/**
	 * 設定ファイル群更新
	 * @param pDataSystem
	 * @param licenceNo
	 * @return	1	：	ダウンロード成功
	 * 0	：	該当データなし
	 * -1	：	例外発生
	 */
	public int UpdateSettings(InternetAccess ia,DataSystem pDataSystem,int licenceNo) {

		boolean _ret_update = false;
		int ret = -1;
		int ret_download = -1;

		try {

			mDataSystem = pDataSystem;

			// The time is taken before any download, and it is later stored as LAST_DATADOWNLOAD;
			// the next run sends it as the "date" parameter.
			DateFormat _dt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String nowDate = _dt.format(new Date());

			boolean userIdChangeFlg = false;

			// A licenceNo other than 0 or 1 leaves ret_download at -1, so the method returns -1
			// without reading the licence.
			if(licenceNo == 0)
			{
				ret_download = downloadSettingsData(ia,"dlicence",mDataSystem.getLicenseFile(),false);
			} else if (licenceNo == 1)
			{
				ret_download = downloadSettingsData(ia,"dlicencekui",mDataSystem.getLicenseFile(),false);
				// For licence 1 a result of 0 (no new data) also fails, whereas for licence 0 a
				// result of 0 carries on with the licence file already on disk.
				if(ret_download != 1) { ret = -1; return ret; }
			}

			// A result of 0 still proceeds, reading the existing local licence file.
			if (ret_download  < 0 ) {
				ret = -1;
			} else {

				//ライセンスデータ読込
				DataLicence dLicence = LicenceDataAccess.getLicence(pDataSystem);

				if(dLicence != null)
				{
					String USERID     = dLicence.getUSERID();
					String SYOZOKU_CD = dLicence.getSYOZOKU_CD();
					String SYOZOKU_NM = dLicence.getSYOZOKU_NM();

					/**************************/
					/* ユーザID変更チェック   */
					/**************************/
					if (pDataSystem.getUserId_Default().equals("")) {
						// ユーザIDの初回取得
						userIdChangeFlg = true;
						// An empty default user id means no licence has been applied yet, so the
						// bundle download is forced.
						_ret_update = true;
					} else {
						// ユーザIDの更新取得有り
						if ((pDataSystem.getUserId_Default().equals(USERID) == false) ||
								(pDataSystem.getSyozokuCd_Default().equals(SYOZOKU_CD) == false) ||
								(pDataSystem.getSyozokuNm_Default().equals(SYOZOKU_NM) == false)) {
							// ユーザーIDに変更があった
							userIdChangeFlg = true;
							// A change in user id, affiliation code or affiliation name also
							// forces a full download.
							_ret_update = true;
						}
					}

					/***********************************/
					/* 設定ファイル群ダウンロード      */
					/***********************************/
					ret_download = downloadSettingsDataAll(ia,"dsettings",userIdChangeFlg);

					if (ret_download < 0) {
						ret = -1;
					} else {

						// The bundle result 1 maps to 1 and 2 maps to 2, where 2 means the
						// affiliation file was replaced; 0 leaves ret at -1 for the check below.
						if (ret_download > 0) {
							_ret_update = true;
							if (ret_download == 1) {
								ret = 1;
							} else if (ret_download == 2) {
								ret = 2;
							}
						}

						// The timestamp is saved only when the bundle download did not fail.
						mDataSystem.setLAST_DATADOWNLOAD(nowDate);
						DataSystemAccess.UpdateSystemData(mDataSystem);

						// Example: on first use the bundle returns 0, so _ret_update is true and
						// ret is still -1, which becomes 1; with no user change and a result of 0,
						// ret becomes 0.
						if (_ret_update) {
							if (ret < 0) { ret = 1; }
						} else {
							ret = 0;
						}
					}

				} else {
					ret = -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	/**
	 * 設定ファイル群ダウンロード
	 * @param pInternetAccess
	 * @param pMode
	 * @param pSrcFile
	 * @param pChangeFlg true 残対象ファイルの強制ダンロード  / falseファイルがあれば更新日時チェック
	 * @return
	 * @throws Exception
	 */
	private int downloadSettingsData(InternetAccess pInternetAccess,String pMode,String pSrcFile,boolean pChangeFlg) throws Exception{

		// Returns 1 when a file was stored, 0 when the server sent nothing, and -1 on any non-zero
		// result code.
		int ret = -1;
		int downResultCode = -1;

		// パラメータセット
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mode", pMode);
		// 強制更新でない場合は更新日付パラメータを追加する
		if ((pChangeFlg == false) && (new File(pSrcFile).exists())) {
			// The date is sent only when the local file exists and no refresh is forced, so a
			// missing file is fetched in full.
			paraMap.put("date", mDataSystem.getLAST_DATADOWNLOAD());
		}

		// The server is asked for a file with the same name as the local target.
		String strDownloadFileName = new File(pSrcFile).getName();

		String strDownLoadFile = pInternetAccess.downloadData(strDownloadFileName, paraMap);
		downResultCode = pInternetAccess.getDownResultCode();

		if (downResultCode >= 0) {
			// 通信結果コード
			// 0：通信成功
			// その他：通信エラー(通信関連に失敗)
			if (downResultCode == 0) {
				// A null path or the string "0" means the server had nothing newer.
				if (strDownLoadFile != null && !strDownLoadFile.equals("0")) {

					// "dimageset" unzips into the settings folder after clearing the old image
					// set; other modes overwrite the target file. MS932 is the charset used for
					// the entry names.
					if ("dimageset".equals(pMode)) {
						FileAccess.deleteFile(new File(mDataSystem.getIMAGESETPATH()));
						FileAccess.deleteFile(new File(pSrcFile));
						ZipUtil.UnZipFolder(new File(strDownLoadFile), new File(mDataSystem.getSettingsPath()), "MS932");
					} else {
						FileAccess.FileCopy(strDownLoadFile, pSrcFile);
					}

					ret = 1;
				} else {
					ret = 0;
				}
			}

		}

		return ret;
	}

	/**
	 * 設定ファイル群ダウンロード
	 * @param pInternetAccess
	 * @param pMode
	 * @param pChangeFlg true 残対象ファイルの強制ダンロード  / falseファイルがあれば更新日時チェック
	 * @return
	 * @throws Exception
	 */
	private int downloadSettingsDataAll(InternetAccess pInternetAccess,String pMode,boolean pChangeFlg) throws Exception{

		// Returns -1 on a communication error, 0 when the server sent nothing, 2 when the
		// affiliation file was replaced, and 1 otherwise.
		int ret = -1;
		int downResultCode = -1;

		String strWorkPath = null;

		try {

			// パラメータセット
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", pMode);
			// 強制更新でない場合は更新日付パラメータを追加する
			if (pChangeFlg == false) {
				paraMap.put("date", mDataSystem.getLAST_DATADOWNLOAD());
			}

			String strDownloadFileName = "downloadSettings.zip";
			String strSYOZOKUFILE = mDataSystem.getSYOZOKUFILE();
			String strIMAGESETFILE = mDataSystem.getIMAGESETFILE();
			String strBLACKBOARDFILE = mDataSystem.getBLACKBOARDFILE();
			String strCHECKLISTFILE = mDataSystem.getCHECKLISTFILE();

			boolean _ret_update = false;

			File work = new File(mDataSystem.getSendWorkPath());
			if (work.exists() == false) {
				work.mkdir();
			}
			UUID id = UUID.randomUUID();
			// The UUID is appended without a separator, so the send work path is expected to end
			// with one; a fresh subfolder keeps concurrent calls apart.
			strWorkPath = mDataSystem.getSendWorkPath() + id;
			File work_sub = new File(strWorkPath);

			if (work_sub.exists() == false) {
				work_sub.mkdir();
			}


			/*****************************************/
			/* 設定ファイルがない場合はダウンロード  */
			/*****************************************/
			if (new File(mDataSystem.getSettingsPath() + strSYOZOKUFILE).exists() == false) {
				// Each flag is "1" when its file is missing locally, asking the server to include
				// it.
				paraMap.put("flg1", "1");
			} else {
				paraMap.put("flg1", "0");
			}

			if (new File(mDataSystem.getSettingsPath() + strIMAGESETFILE).exists() == false) {
				paraMap.put("flg2", "1");
			} else {
				paraMap.put("flg2", "0");
			}

			if (new File(mDataSystem.getSettingsPath() + strBLACKBOARDFILE).exists() == false) {
				paraMap.put("flg3", "1");
			} else {
				paraMap.put("flg3", "0");
			}

			if (new File(mDataSystem.getSettingsPath() + strCHECKLISTFILE).exists() == false) {
				paraMap.put("flg5", "1");
			} else {
				paraMap.put("flg5", "0");
			}

			// The flags are computed before these deletions, so they reflect the files that
			// existed before the forced refresh.
			if (pChangeFlg) {
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strSYOZOKUFILE));
				FileAccess.deleteFile(new File(mDataSystem.getIMAGESETPATH()));
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strIMAGESETFILE));
				FileAccess.deleteFile(new File(mDataSystem.getBLACKBOARDPATH()));
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strBLACKBOARDFILE));
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strCHECKLISTFILE));
			}

			String strDownLoadFile = pInternetAccess.downloadData(strDownloadFileName, paraMap);
			downResultCode = pInternetAccess.getDownResultCode();

			// Any non-zero result code returns -1; the finally block still removes the work
			// folder.
			if (downResultCode < 0) {
				ret = -1;
				return ret;
			}
			if (downResultCode != 0) {
				ret = -1;
				return ret;
			}
			if (strDownLoadFile != null && !strDownLoadFile.equals("0")) {

				// Zipファイル解凍
				ZipUtil.UnZipFolder(new File(strDownLoadFile), new File(strWorkPath), "MS932");

				// 所属ライセンスファイルが存在する場合はコピー
				if (new File(strWorkPath + File.separator + strSYOZOKUFILE).exists()) {
					FileAccess.FileCopy(strWorkPath + File.separator + strSYOZOKUFILE,
										mDataSystem.getSettingsPath() + strSYOZOKUFILE);
					// Only the affiliation file sets _ret_update; replacing any other file still
					// yields 1.
					_ret_update = true;
				}

				if (new File(strWorkPath + File.separator + strIMAGESETFILE).exists()) {

					// The folder is deleted and recreated so images missing from the new bundle do
					// not linger.
					File file_img = new File(mDataSystem.getIMAGESETPATH());
					FileAccess.deleteFile(file_img);

					file_img.mkdirs();
					FileAccess.copyDirectory(strWorkPath + File.separator + "ImageSet",
											mDataSystem.getIMAGESETPATH());

					FileAccess.FileCopy(strWorkPath + File.separator + strIMAGESETFILE,
										mDataSystem.getSettingsPath() + strIMAGESETFILE);

				}

				if (new File(strWorkPath + File.separator + strBLACKBOARDFILE).exists()) {

					File file_img = new File(mDataSystem.getBLACKBOARDPATH());
					FileAccess.deleteFile(file_img);

					file_img.mkdirs();
					FileAccess.copyDirectory(strWorkPath + File.separator + "BlackBoard",
											mDataSystem.getBLACKBOARDPATH());

					FileAccess.FileCopy(strWorkPath + File.separator + strBLACKBOARDFILE,
										mDataSystem.getSettingsPath() + strBLACKBOARDFILE);

				}

				if (new File(strWorkPath + File.separator + strCHECKLISTFILE).exists()) {

					File file_chk = new File(mDataSystem.getCHECKLISTPATH());
					FileAccess.deleteFile(file_chk);

					file_chk.mkdirs();
					FileAccess.copyDirectory(strWorkPath + File.separator + "CheckList",
											mDataSystem.getCHECKLISTPATH());

					FileAccess.FileCopy(strWorkPath + File.separator + strCHECKLISTFILE,
										mDataSystem.getSettingsPath() + strCHECKLISTFILE);

				}

				// ダウンロードファイルを削除する
				FileAccess.deleteFile(new File(strDownLoadFile));

			} else {
				ret = 0;
				return ret;
			}

			if (_ret_update) {
				ret = 2;
			} else {
				ret = 1;
			}

		} finally {
			// Removes the UUID subfolder on every exit, including the early returns.
			if (strWorkPath != null) {
				FileAccess.deleteFile(new File(strWorkPath));
			}
		}
		return ret;
	}

}
