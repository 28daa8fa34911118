/*
 * Fetches the license file and then a zip of shared settings from the server through
 * InternetAccess, installs them under the settings path and records the download time. The license
 * request (mode "dcompared") runs first. The license is then read back from storage to decide
 * whether the user or affiliation changed, which controls how the "dsettings" request is made.
 * Results are -1 for failure, 0 for nothing new, 1 for updated settings and 2 for an updated
 * affiliation file. Each public entry sets mDataSystem before the private helpers read paths and
 * the last download date from it.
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

/**
 * ライセンスデータダウンロード処理
 */
public class DownLoadProjectData {


	/**
	 * Set by each DownLoadPictureData overload before any helper runs; the helpers read it without
	 * checking for null.
	 */
	private DataSystem mDataSystem;

	/**
	 * 
	 * @param pDataSystem
	 */
	public int DownLoadPictureData(DataSystem pDataSystem) {
		// Owns a fresh InternetAccess and deletes its work folder in finally, even after an
		// exception, which is turned into -1.
		InternetAccess pInternetAccess = null;
		int result = -1;
		try{
			try{
				mDataSystem = pDataSystem;
				pInternetAccess = new InternetAccess(mDataSystem, true);

				int downResult = DownLoadPictureData(pInternetAccess, pDataSystem);
				result = downResult;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}finally{
			if(pInternetAccess != null){
				FileAccess.deleteFile(new File(pInternetAccess.getWorkFolder()));
			}
		}
		return (result);
	}

	/**
	 * 
	 * @param pInternetAccess
	 * @param pDataSystem
	 */
	public int DownLoadPictureData(InternetAccess pInternetAccess, DataSystem pDataSystem) {
		int result = -1;
		boolean settingFlg = false;
		try {

			mDataSystem = pDataSystem;
			// Taken before any request, so the stored LAST_DATADOWNLOAD is the time this run
			// started.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
			String nowDate = df.format(new Date());				//システム日時


			// Still 0 at the license request, so false is passed and "date" is sent whenever the
			// license file exists locally.
			int syozokuChengeFlg = 0;
			int sv = 0;


			//ライセンス設定情報（dcompared)

			sv = this.downloadSettingsData(pInternetAccess, "dcompared", mDataSystem.getLicenseFile(), syozokuChengeFlg == 2);

			if (sv < 0) {
				result = -1;
			} else {
				//現在のライセンスデータを取得
				DataLicence dataLicence = LicenceDataAccess.getLicence(pDataSystem);

				// A null license read after a successful license request ends with -1.
				if (dataLicence != null) {
					String userid = dataLicence.getUSERID();
					String syozoku_cd = dataLicence.getSYOZOKU_CD();
					String syozoku_nm = dataLicence.getSYOZOKU_NM();

					// An empty stored user id, as on first use, or a difference in user id,
					// affiliation code or affiliation name sets the change flag. The "dsettings"
					// request then omits "date" and clears the old affiliation and image set
					// files.
					if ("".equals(pDataSystem.getUserId_Default())) {
						//前回データが初めて取得、userIDが変更された場合の処理
						syozokuChengeFlg = 2;
						settingFlg = true;
					} else if (!pDataSystem.getUserId_Default().equals(userid) ||
							!pDataSystem.getSyozokuCd_Default().equals(syozoku_cd) ||
							!pDataSystem.getSyozokuNm_Default().equals(syozoku_nm)){
						//前回データとユーザIDが異なる場合の処理(所属変更も)
						syozokuChengeFlg = 2;
						settingFlg = true;
					}


					//共通設定ファイル（dsettings)
					sv = this.downloadSettingsDataAll(pInternetAccess, "dsettings", syozokuChengeFlg != 0);

					if (sv < 0) {
						result = -1;
					} else {
						// Maps sv as follows: 1 gives 1, 2 gives 2 and 0 leaves result at -1 for
						// the final mapping.
						if (sv > 0) {
							settingFlg = true;
							if (sv == 1) {
								result = 1;		//設定用ファイルアップデートあり
							} else if (sv == 2) {
								result = 2;		//所属ファイル更新あり
							}
						}

						//取得最終日時
						mDataSystem.setLAST_DATADOWNLOAD(nowDate);
						// The date is saved only when the "dsettings" request did not fail.
						DataSystemAccess.UpdateSystemData(mDataSystem);

						// No change and no new files give 0, while a change flag with nothing new
						// still gives 1; for example, a changed user with sv 0 turns -1 into 1.
						if (!settingFlg) {
							result = 0;			//更新なし
						} else if (result < 0) {
							result = 1;
						}
					}
				} else {
					result = -1;			//ライセンスデータなし
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}


	/**
	 * ライセンスファイルダウンロード
	 * @param pInternetAccess
	 * @param pMode
	 * @param pSrcFile
	 * @param pChangeFlg
	 * @return
	 * @throws Exception
	 */
	private int downloadSettingsData(InternetAccess pInternetAccess, 
			String pMode,
			String pSrcFile,
			boolean pChangeFlg) throws Exception
	{
		// A negative result code gives -1. A code of 0 with a path that is neither null nor "0"
		// installs the file and gives 1; a code of 0 otherwise gives 0. Any positive code leaves
		// -1.
		int result = -1;

        // パラメータ
        HashMap<String,String> paraMap = new HashMap<String,String>();
        paraMap.put("mode", pMode);
		// Omitting "date" when the local file is missing or a change is flagged asks for the file
		// regardless of the last download time.
		if (pChangeFlg == false) {
			if (new File(pSrcFile).exists()) {
				paraMap.put("date", mDataSystem.getLAST_DATADOWNLOAD());
			}
		}

        // The requested name is the local file's name without its folder.
        String strDownloadFileName = (new File(pSrcFile)).getName();

		String stYUUFile = pInternetAccess.downloadData(strDownloadFileName, paraMap);
		int ret = pInternetAccess.getDownResultCode();

		if (ret < 0) {
			result = -1;
		} else if (ret == 0) {
			if (stYUUFile != null && !stYUUFile.equals("0")) {
				// In "dimageset" mode the old image set folder and file are removed and the zip is
				// unpacked into the settings path, reading entry names as MS932; other modes copy
				// the download over pSrcFile.
				if ("dimageset".equals(pMode)) {
					//イメージセットの設定ファイル（ImageSet)
					File vFolder = new File(mDataSystem.getIMAGESETPATH());
					FileAccess.deleteFile(vFolder);
					FileAccess.deleteFile(new File(pSrcFile));

					// 解凍
					ZipUtil.UnZipFolder(new File(stYUUFile),
							new File(mDataSystem.getSettingsPath()),
							"MS932");
				} else {
					//ライセンス、設定ファイル
					FileAccess.FileCopy(stYUUFile, pSrcFile);
				}
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}	


	/**
	 * 設定ファイル一括ダウンロード
	 * @param pInternetAccess
	 * @param pMode
	 * @param pChangeFlg
	 * @return
	 * @throws Exception
	 */
	private int downloadSettingsDataAll(InternetAccess pInternetAccess, 
			String pMode, boolean pChangeFlg) throws Exception
	{
		// Returns -1 for a failed request, 0 when nothing new came, 1 when the zip was unpacked
		// and 2 when it also held the affiliation file.
		int result = -1;
		String strWorkPath = null;
		String strDownloadFileName = "";
		String stYUUPath = "";
		int ret;

		try {
	        // パラメータ
	        HashMap<String,String> paraMap = new HashMap<String,String>();
            paraMap.put("mode", pMode);
			// Unlike the license request, "date" is sent whether or not local files exist. The flg
			// values report missing files instead.
			if (pChangeFlg == false) {
				paraMap.put("date", mDataSystem.getLAST_DATADOWNLOAD());
			}

	        strDownloadFileName = "downloadSettings.zip";

			String strSYOZOKUFILE = mDataSystem.getSYOZOKUFILE();
			String strIMAGESETFILE = mDataSystem.getIMAGESETFILE();
			String strHttpFile = "";
			String strFileName = "";

			// 書き込み用フォルダーが存在しない場合は、新規作成します。
			File sendWorkDir = new File(mDataSystem.getSendWorkPath());

			// mkdir creates one level only, so the send work path's parent must already exist.
			if (!sendWorkDir.exists()) {
				sendWorkDir.mkdir();
			}

			// 作業フォルダー作成
			UUID uniqueid = UUID.randomUUID();
			// The UUID is appended without a separator, giving each call its own folder, which
			// finally removes.
			strWorkPath = mDataSystem.getSendWorkPath() + uniqueid;

			File workDir = new File(strWorkPath);

			if (!workDir.exists()) {
				workDir.mkdir();
			}


			// flg1/flg2/flg3/flg5 are "1" when the SYOZOKU/IMAGESET/BLACKBOARD/CHECKLIST file is
			// missing locally, the same set as DownLoadSettings.

			//所属ファイル自体無いとき1
			if (!new File(mDataSystem.getSettingsPath() + strSYOZOKUFILE)
			.exists()) {
				paraMap.put("flg1", "1");
			} else {
				paraMap.put("flg1", "0");
			}

			if (!new File(mDataSystem.getSettingsPath() + strIMAGESETFILE)
			.exists()) {
				paraMap.put("flg2", "1");
			} else {
				paraMap.put("flg2", "0");
			}
			paraMap.put("flg3", new File(mDataSystem.getSettingsPath() + mDataSystem.getBLACKBOARDFILE()).exists() ? "0" : "1");
			paraMap.put("flg5", new File(mDataSystem.getSettingsPath() + mDataSystem.getCHECKLISTFILE()).exists() ? "0" : "1");


			//所属変更時
			if (pChangeFlg == true) {
				//既存の設定ファイルを削除
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strSYOZOKUFILE));
				// These deletions come after the flg values were computed, so the flags describe
				// the files as they were before the change.
				FileAccess.deleteFile(new File(mDataSystem.getIMAGESETPATH()));
				FileAccess.deleteFile(new File(mDataSystem.getSettingsPath() + strIMAGESETFILE));
			}
			
			// ダウンロード処理
			stYUUPath = pInternetAccess.downloadData(strDownloadFileName, paraMap);
			ret = pInternetAccess.getDownResultCode();

			if (ret < 0) {
				result = -1;
			} else if (ret == 0) {
				if (stYUUPath != null && !stYUUPath.equals("0")) {
					File tempFile;
					// 解凍
					ZipUtil.UnZipFolder(new File(stYUUPath), new File(strWorkPath), "MS932");

					//所属ファイル上書き
					if (new File(strWorkPath + File.separator + strSYOZOKUFILE).exists()) {
						strFileName = strWorkPath + File.separator + strSYOZOKUFILE;
						strHttpFile = mDataSystem.getSettingsPath() + strSYOZOKUFILE;
						FileAccess.FileCopy(strFileName, strHttpFile);
						// Marks that the affiliation file was replaced; the step after unpacking
						// turns this into 2.
						result = 1;
					}

					//イメージセットディレクトリ
					if (new File(strWorkPath + File.separator + strIMAGESETFILE).exists()) {
						// The image set folder is emptied and recreated, then filled from the
						// unzipped ImageSet subfolder, and the image set file is copied last.
						tempFile = new File(mDataSystem.getIMAGESETPATH());

						FileAccess.deleteFile(tempFile);
						tempFile.mkdirs();
						FileAccess.copyDirectory(strWorkPath + File.separator + "ImageSet" , mDataSystem.getIMAGESETPATH());
						strFileName = strWorkPath + File.separator + strIMAGESETFILE;
						strHttpFile = mDataSystem.getSettingsPath() + strIMAGESETFILE;
						FileAccess.FileCopy(strFileName, strHttpFile);
					}

					// The downloaded zip is removed once unpacked; the work folder is left to
					// finally.
					FileAccess.deleteFile(new File(stYUUPath));
					
					if (result == 1) {
						result = 2;		//所属ファイル更新あり
					} else {
						result = 1;
					}
				} else {
					result = 0;
				}
			}
		} finally {
			// Runs on every exit, including exceptions, which propagate to DownLoadPictureData and
			// become -1 there.
			if (strWorkPath != null) {
				//作成したファイルを削除
				File ff = new File(strWorkPath);
				FileAccess.deleteFile(ff);
			}
		}
		return result;
	}	
}
