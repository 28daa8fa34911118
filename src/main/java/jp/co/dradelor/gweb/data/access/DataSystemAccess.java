/*
 * Builds, saves and reloads the app's system settings as a DataSystem object kept on external
 * storage. GetDataSystem picks a base folder, switching to demo mode when a mode file is present.
 * It decrypts and SAX-parses the saved settings, fills empty or zero fields with defaults, creates
 * the working folder tree and loads the comma-separated list files. UpdateSystemData writes the
 * object back as XML and encrypts it. The public loadSystemSettings overloads wrap GetDataSystem
 * and add the device identifier and app version from an Activity or Service context.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.ExternalStorage;
import jp.co.dradelor.gweb.common.xml.DataSystemHandler;
import jp.co.dradelor.gweb.data.common.DataBlackBoardManage;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataLicence;
import jp.co.dradelor.gweb.data.common.DataSyozokuManage;
import jp.co.dradelor.gweb.data.common.DataSystem;

	/**
	 * Holds only static members, so every call re-reads the mode file and settings from storage;
	 * no state is kept between calls.
	 */
	public class DataSystemAccess {

		/**
		 * Sub-folder names that GetDataSystem joins onto the base path, each followed by
		 * File.separator, to build the folder tree it creates.
		 */
		private static final String DATA_PATH = "Data";
		private static final String ERROR_PATH = "Error";
		private static final String CRASH_PATH = "Crash";
		private static final String WORK_PATH = "Work";
		private static final String SEND_PATH = "Send";
		private static final String LOG_PATH = "Log" ;
		private static final String SIGN_PATH = "Sign";
		private static final String SETTING_PATH = "Settings";
		private static final String IMAGESET_PATH = "ImageSet";
		private static final String CHECKLIST_PATH = "CheckList";
		private static final String BLACKBOARD_PATH = "BlackBoard";
		private static final String TRASH_PATH = "Trash";
		private static final String KUINAVI_PATH = "KuiNavi";
		private static final String FLASHAIR_PATH = "FlashAir";
		
		/**
		 * Encrypted XML settings file kept directly under the base folder; GetDataSystem reads it
		 * and UpdateSystemData writes it.
		 */
		private static final String SETTING_FILE = "GWEB.Setting";
		private static final String LICENSE_FILE = "GWLicenseP.id";
		private static final String LICENSE_FILE_OLD = "GWLicense.id";
		/**
		 * Whether this file exists under the storage root alone decides demo mode; its lines may
		 * also give a demo folder, server URL, user and password.
		 */
		private static final String MODE_FILE = "GWebModeP";
		
		private static final String RESOLUTION_FILE = "RESOLUTION.Setting";

		/**
		 * Base folder under the storage root for normal mode, and for demo mode when the mode
		 * file's first line is missing or empty.
		 */
		private static final String DEFAULT_BASEPATH = "GWEB" + File.separator + "PICTURE";   // /GWEB/PICTURE/
		private static final String DEFAULT_BASEPATH_DEMO = "GWEB" + File.separator + "PICTURE_DEMO";   // /GWEB/PICTURE_DEMO/

		/**
		 * Server user and password constants that GetDataSystem applies on every load, replacing
		 * any saved values; the demo values below are used instead in demo mode.
		 */
		private static final String DEFAULT_SERVERUSER = "YOUR_SERVER_USER";
		private static final String DEFAULT_SERVERPASSWORD = "YOUR_SERVER_PASSWORD";

		private static final String DEFAULT_DEMO_SERVERURL = "http://demo.example/tap09/android.aspx";
		private static final String DEFAULT_DEMO_SERVERUSER = "YOUR_SERVER_USER";
		private static final String DEFAULT_DEMO_SERVERPASSWORD = "YOUR_SERVER_PASSWORD";

		/**
		 * Normal-mode server URL, applied on every load in the same way as the credentials.
		 */
		private static final String DEFAULT_SERVERURL = "http://server.example/photorv/android.aspx";

		/**
		 * Default file and folder names, each applied by GetDataSystem only when the loaded value
		 * is null or an empty string.
		 */
		private static final String DEFAULT_IMAGESETFILE = "IMAGESET.LIST";
		private static final String DEFAULT_IMAGESETFILE_TOP = "ImageSet";
		private static final String DEFAULT_IMAGESETFILE_LAST = ".LIST";
		/**
		 * Numeric defaults such as this one are applied only when the loaded value is 0, so a
		 * saved 0 can never survive a reload.
		 */
		private static final int    DEFAULT_MAX_PIC = 100;
		private static final String DEFAULT_JIMAGESETFILE = "PIMAGES.LIST";
		private static final String DEFAULT_JIMAGESETGFILE = "PIMAGEG.LIST";
		private static final String DEFAULT_IMAGEPATH = "Image";
		private static final String DEFAULT_DOWNLOADPATH = "DownLoad";
		private static final String DEFAULT_SYOZOKUFILE = "SYOZOKU.LIST";
		private static final String DEFAULT_INFODATFILE = "INFO.DAT";
		private static final String DEFAULT_SCHEDULEDATFILE = "SCHEDULE.DAT";
		private static final String DEFAULT_IMAGEDATFILE = "IMAGE.DAT";
		private static final String DEFAULT_BLACKBOARDFILE = "BLACKBOARD.LIST";

		private static final String DEFAULT_CHECKLISTFILE = "CHECKLIST.LIST";
		private static final String DEFAULT_CHECKLISTFILE_TOP = "CheckList";
		private static final String DEFAULT_CHECKLISTFILE_LAST = ".xml";
		private static final String DEFAULT_JCHECKLISTFILE = "PCHECK.LIST";
		private static final String DEFAULT_JERRORCHECKFILE = "PERRCHECK.LIST";
		
		/**
		 * GPS interval and timeout defaults, both applied when the loaded value is 0.
		 */
		private static final int DEFAULT_GPSINTERVAL = 1;
		
		private static final int DEFAULT_GPSTIMEOUT = 15000;

		/**
		 * Trash flag, age and count defaults, applied when the loaded flag is null or empty or the
		 * numbers are 0.
		 */
		private static final String DEFAULT_TRASH_FLG = "1";
		
		private static final int DEFAULT_TRASH_DATE = 15;

		private static final int DEFAULT_TRASH_MAX = 500	;

		// 起動時データ更新の最終実行日時
		private static final String LAST_DATADOWNLOAD = "";

		/**
		 * Package and activity names of companion apps; unlike the map entries, these are written
		 * onto DataSystem unconditionally on every load.
		 */
		private static final String DEFAULT_FLASHAIR_PACKGE = "jp.co.dradelor.gweb.flashair";
		private static final String DEFAULT_FLASHAIR_ACTIVITY = "jp.co.dradelor.gweb.apps.activity.FileListActivity";
		private static final String DEFAULT_PHOTOPLUS_PACKGE = "jp.co.dradelor.gweb.crossc";
		private static final String DEFAULT_PHOTOPLUS_ACTIVITY = "jp.co.dradelor.gweb.apps.activity.ConnectSelectActivity";
		private static final String DEFAULT_REINFORCEMENT_AGM_PACKGE = "jp.co.dradelor.gweb.reinforcement.agm";
		private static final String DEFAULT_REINFORCEMENT_AGM_ACTIVITY = "jp.co.dradelor.gweb.apps.activity.BootMainActivity";
		private static final String DEFAULT_REINFORCEMENT_YBM_PACKGE = "jp.co.dradelor.gweb.reinforcement.ybm";
		private static final String DEFAULT_REINFORCEMENT_YBM_ACTIVITY = "jp.co.dradelor.gweb.apps.activity.BootMainActivity";
		private static final String DEFAULT_MAP_PACKGE = "jp.co.dradelor.gweb.gmap";
		private static final String DEFAULT_MAP_ACTIVITY = "MapActivity";

		/**
		 * Auto-delete defaults: the flag is applied when null or empty, the day count when 0.
		 */
		private static final String DEFAULT_AUTO_DELETE_FLG = "0";
		private static final int DEFAULT_AUTO_DELETE_DATE = 20;

		private static final String OBSERVEPATH = "Observe";
		private static final String OBSERVEDATFILE = "OBSERVE.DAT";

		/**
		 * Sort and upload-type defaults used for the file-upload fields; they are also forced if
		 * reading those fields throws.
		 */
		private static final String DEFAULT_FILE_SORT_TYPE = "1";
		private static final String DEFAULT_FILE_SORT_ORDER = "1";
		private static final String DEFAULT_UPLOAD_FILE_TYPE = "0";

		/**
		 * Hash type default, applied when the loaded hash type is 0.
		 */
		private static final int DEFAULT_HASHTYPE = 0;

		/**
		 * Produces a fully filled DataSystem: it resolves the base path, decrypts and parses the
		 * saved settings or starts empty, applies defaults, creates folders, loads list files, and
		 * saves a new settings file when none existed. Any failure is rethrown as
		 * RuntimeException.
		 */
		private static DataSystem GetDataSystem() {

			DataSystem dataSystem = null;
			StringBuffer basepath = new StringBuffer();
			String orgFile = null;
			try {
				String demopath = null;
				String demourl = null;
				String demoserveruser = null;
				String demoserverpassword = null;
				boolean demo_flg = false;

				// The device model is passed to ExternalStorage to find the storage root and is
				// later stored as both model and version type.
				String model = android.os.Build.MODEL;
				// The storage root is joined to the mode file and base folder names with no
				// separator added in between.
				String sdcardpath = ExternalStorage.getExternalStorageDirectory(model);

				// デモ用設定の読み込み
				File file = new File(sdcardpath + MODE_FILE);
				// In demo mode the mode file is read as Shift-JIS, one setting per line.
				if (file.exists()) {

					demo_flg = true;
					FileInputStream fis = new FileInputStream(file);
					BufferedReader buff =  new BufferedReader( new InputStreamReader(fis,"shift-jis"));

					int i = 0;
					while (true) {
						String strline = buff.readLine();
						if (strline == null) {
							break;
						}

						switch (i) {
							case 0: demopath = strline;
								break;
							case 1: demourl = strline;
								break;
							case 2: demoserveruser = strline;
								break;
							case 3: demoserverpassword = strline;
								break;
						}
						i++;
					}
					buff.close();
					fis.close();
				}

				// Example: with a storage root of "/storage/x/" and no mode file, the base becomes
				// "/storage/x/GWEB/PICTURE/"; with a mode file whose first line is "DEMO", it
				// becomes "/storage/x/DEMO/".
				basepath.setLength(0);
				basepath.append(sdcardpath);
				if (demo_flg == false) {
					basepath.append(DEFAULT_BASEPATH + File.separator);
				} else {
					if (demopath == null || demopath.equals("")) {
						basepath.append(DEFAULT_BASEPATH_DEMO + File.separator);
					} else {
						basepath.append(demopath + File.separator);
					}
				}
				// The base folder must exist before the .nomedia file and the settings file can be
				// created inside it.
				File file_check = new File(basepath.toString());
				if (!file_check.exists()) {
					file_check.mkdirs();
				}

				 // 設定ファイル読み込み
				String crpFile = basepath.toString() + SETTING_FILE;
				File file1 = new File(crpFile);

				 //   gallerryからphotoファイル読み込み避け
				 String strNomediaFile = basepath.toString() + ".nomedia";
				 File f = new File(strNomediaFile);
				 // Created empty on the first load only; later loads find it and leave it.
				 if(!f.exists()){
				     new File(strNomediaFile).createNewFile();
				 }

				// Filled only after the licence lookup, because the division entries need the
				// default user ID taken from the licence.
				ArrayList<DataSyozokuManage> SyozokuManage = new ArrayList<DataSyozokuManage>();
				ArrayList<DataImageSetManage> ImageSetManage = new ArrayList<DataImageSetManage>();
				ArrayList<DataBlackBoardManage> BlackBoardManage = new ArrayList<DataBlackBoardManage>();
				ArrayList<DataCheckListManage> CheckListManage = new ArrayList<DataCheckListManage>();

				if (file1.exists()) {

					try {
						// ファイルをデコードする。
						orgFile = basepath.toString() + SETTING_FILE + ".orgr";

						// The encrypted file is decrypted to a ".orgr" temp file, which the outer
						// finally block deletes whether or not parsing succeeds.
						ComCrypt mCrypt = new ComCrypt("GWEB");
						mCrypt.setShareKey("YOUR_SHARED_KEY");
						mCrypt.DecryptFile(crpFile, orgFile);

						// ファイルを読み込む
						InputStream ios = new FileInputStream(orgFile);
						try {
							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
							DataSystemHandler handler = new DataSystemHandler();
							parser.parse(ios, handler);

							// Only the first object collected by the handler is used; if none was
							// collected, get(0) throws and the catch below treats the file as
							// unreadable.
							dataSystem = (DataSystem) handler.getMessages().get(0);
						} finally {
							// 閉じる。
							if (ios != null) {
								ios.close();
							}
						}

					} catch (Exception e) {

						// An unreadable or malformed settings file is deleted, so the
						// file1.exists() test at the end of the method fails and a fresh encrypted
						// file is written from defaults.
						file1.delete();

						dataSystem = new DataSystem();
						dataSystem.setPhoneNumber("");
						dataSystem.setAssemblyVersion("");
					}

				} else {
					dataSystem = new DataSystem();
					dataSystem.setPhoneNumber("");
					dataSystem.setAssemblyVersion("");
				}
				// These values come from the current device and paths, not from the saved file, so
				// they are overwritten on every load.
				dataSystem.setResolutionFlg(true);
				dataSystem.setModel(model);
				dataSystem.setLicenseFile(basepath.toString() + LICENSE_FILE);
				dataSystem.setLicenseFileOld(basepath.toString() + LICENSE_FILE_OLD);
				dataSystem.setDemoModeFlg(demo_flg);

				// From here on, a loaded field that is 0, or null or empty for strings, is
				// replaced by its default; a field that has a value keeps it.
				if(dataSystem.getMAX_PIC() == 0){
					dataSystem.setMAX_PIC(DEFAULT_MAX_PIC);
				}
				if (dataSystem.getHashType() == 0){
					dataSystem.setHashType(DEFAULT_HASHTYPE);
				}
				if(dataSystem.getJIMAGESETFILE() == null || dataSystem.getJIMAGESETFILE().equals("")){
					dataSystem.setJIMAGESETFILE(DEFAULT_JIMAGESETFILE);
				}
				if(dataSystem.getJIMAGESETGFILE() == null || dataSystem.getJIMAGESETGFILE().equals("")){
					dataSystem.setJIMAGESETGFILE(DEFAULT_JIMAGESETGFILE);
				}
				if(dataSystem.getIMAGESETFILE_TOP() == null || dataSystem.getIMAGESETFILE_TOP().equals("")){
					dataSystem.setIMAGESETFILE_TOP(DEFAULT_IMAGESETFILE_TOP);
				}
				if(dataSystem.getIMAGESETFILE_LAST() == null || dataSystem.getIMAGESETFILE_LAST().equals("")){
					dataSystem.setIMAGESETFILE_LAST(DEFAULT_IMAGESETFILE_LAST);
				}
				if(dataSystem.getIMAGEPATH() == null || dataSystem.getIMAGEPATH().equals("")){
					dataSystem.setIMAGEPATH(DEFAULT_IMAGEPATH);
				}
				if(dataSystem.getDOWNLOADPATH() == null || dataSystem.getDOWNLOADPATH().equals("")){
					dataSystem.setDOWNLOADPATH(DEFAULT_DOWNLOADPATH);
				}
				if(dataSystem.getINFODATFILE() == null || dataSystem.getINFODATFILE().equals("")){
					dataSystem.setINFODATFILE(DEFAULT_INFODATFILE);
				}
                 if(dataSystem.getSCHEDULEDATFILE() == null || dataSystem.getSCHEDULEDATFILE().equals("")){
                     dataSystem.setSCHEDULEDATFILE(DEFAULT_SCHEDULEDATFILE);
                 }
				if(dataSystem.getIMAGEDATFILE() == null || dataSystem.getIMAGEDATFILE().equals("")){
					dataSystem.setIMAGEDATFILE(DEFAULT_IMAGEDATFILE);
				}
				if(dataSystem.getSYOZOKUFILE() == null || dataSystem.getSYOZOKUFILE().equals("")){
					dataSystem.setSYOZOKUFILE(DEFAULT_SYOZOKUFILE);
				}
				if(dataSystem.getIMAGESETFILE() == null || dataSystem.getIMAGESETFILE().equals("")){
					dataSystem.setIMAGESETFILE(DEFAULT_IMAGESETFILE);
				}
				if(dataSystem.getBLACKBOARDFILE() == null || dataSystem.getBLACKBOARDFILE().equals("")){
					dataSystem.setBLACKBOARDFILE(DEFAULT_BLACKBOARDFILE);
				}
				if(dataSystem.getGPSInterval() == 0){
					dataSystem.setGPSInterval(DEFAULT_GPSINTERVAL);
				}
				if(dataSystem.getGPSTimeOut() == 0){
					dataSystem.setGPSTimeOut(DEFAULT_GPSTIMEOUT);
				}

				//デモサーバー
				if(demo_flg == false){
					dataSystem.setServerUser(DEFAULT_SERVERUSER);
				}else{
					dataSystem.setServerUser(DEFAULT_DEMO_SERVERUSER);
				}
				if(demo_flg == false){
					dataSystem.setServerPassword(DEFAULT_SERVERPASSWORD);
				}else{
					dataSystem.setServerPassword(DEFAULT_DEMO_SERVERPASSWORD);
				}
				if(demo_flg == false){
					dataSystem.setServerURL(DEFAULT_SERVERURL);
				}else{
					dataSystem.setServerURL(DEFAULT_DEMO_SERVERURL);
				}

				// 起動時データ更新の最終実行日時
				if(dataSystem.getLAST_DATADOWNLOAD() == null || dataSystem.getLAST_DATADOWNLOAD().equals("")){
					dataSystem.setLAST_DATADOWNLOAD(LAST_DATADOWNLOAD);
				}

				if(dataSystem.getTRASH_FLG() == null || dataSystem.getTRASH_FLG().equals("")){
					dataSystem.setTRASH_FLG(DEFAULT_TRASH_FLG);
				}
				if(dataSystem.getTRASH_DATE() == 0){
					dataSystem.setTRASH_DATE(DEFAULT_TRASH_DATE);
				}
				if(dataSystem.getTRASH_MAX() == 0){
					dataSystem.setTRASH_MAX(DEFAULT_TRASH_MAX);
				}

				if(dataSystem.getMAP_PACKGE() == null || dataSystem.getMAP_PACKGE().equals("")){
					dataSystem.setMAP_PACKGE(DEFAULT_MAP_PACKGE);
				}
				if(dataSystem.getMAP_ACTIVITY() == null || dataSystem.getMAP_ACTIVITY().equals("")){
					dataSystem.setMAP_ACTIVITY(DEFAULT_MAP_ACTIVITY);
				}

				// The condition codes get an empty string when null, so later code that reads them
				// gets a string instead of null.
				if(dataSystem.getCondSyozokuCd() == null){
					dataSystem.setCondSyozokuCd("");
				}
				if(dataSystem.getCondTantoCd() == null){
					dataSystem.setCondTantoCd("");
				}

				//自動削除フラグ
				if(dataSystem.getAUTO_DELETE_FLG() == null || dataSystem.getAUTO_DELETE_FLG().equals("")) {
					dataSystem.setAUTO_DELETE_FLG(DEFAULT_AUTO_DELETE_FLG);
				}
				//自動削除日
				if(dataSystem.getAUTO_DELETE_DATE() == 0){
					dataSystem.setAUTO_DELETE_DATE(DEFAULT_AUTO_DELETE_DATE);
				}
				if(dataSystem.getCHECKLISTFILE() == null || dataSystem.getCHECKLISTFILE().equals("")){
					dataSystem.setCHECKLISTFILE(DEFAULT_CHECKLISTFILE);
				}
				if(dataSystem.getCHECKLISTFILE_TOP() == null || dataSystem.getCHECKLISTFILE_TOP().equals("")){
					dataSystem.setCHECKLISTFILE_TOP(DEFAULT_CHECKLISTFILE_TOP);
				}
				if(dataSystem.getCHECKLISTFILE_LAST() == null || dataSystem.getCHECKLISTFILE_LAST().equals("")){
					dataSystem.setCHECKLISTFILE_LAST(DEFAULT_CHECKLISTFILE_LAST);
				}

				if(dataSystem.getJCHECKLISTFILE() == null || dataSystem.getJCHECKLISTFILE().equals("")){
					dataSystem.setJCHECKLISTFILE(DEFAULT_JCHECKLISTFILE);
				}
				if(dataSystem.getJERRORCHECKFILE() == null || dataSystem.getJERRORCHECKFILE().equals("")){
					dataSystem.setJERRORCHECKFILE(DEFAULT_JERRORCHECKFILE);
				}
				
				if(dataSystem.getOBSERVEPATH() == null || dataSystem.getOBSERVEPATH().equals("")){
					dataSystem.setOBSERVEPATH(OBSERVEPATH);
				}
				if(dataSystem.getOBSERVEDATFILE() == null || dataSystem.getOBSERVEDATFILE().equals("")){
					dataSystem.setOBSERVEDATFILE(OBSERVEDATFILE);
				}
				
				// Companion-app names are forced on every load, replacing saved values.
				dataSystem.setFLASHAIR_PACKGE(DEFAULT_FLASHAIR_PACKGE);
				dataSystem.setFLASHAIR_ACTIVITY(DEFAULT_FLASHAIR_ACTIVITY);

				dataSystem.setPHOTOPLUS_PACKGE(DEFAULT_PHOTOPLUS_PACKGE);
				dataSystem.setPHOTOPLUS_ACTIVITY(DEFAULT_PHOTOPLUS_ACTIVITY);
				dataSystem.setREINFORCEMENT_AGM_ACTIVITY(DEFAULT_REINFORCEMENT_AGM_ACTIVITY);
				dataSystem.setREINFORCEMENT_AGM_PACKGE(DEFAULT_REINFORCEMENT_AGM_PACKGE);
				dataSystem.setREINFORCEMENT_YBM_ACTIVITY(DEFAULT_REINFORCEMENT_YBM_ACTIVITY);
				dataSystem.setREINFORCEMENT_YBM_PACKGE(DEFAULT_REINFORCEMENT_YBM_PACKGE);

				dataSystem.setVERSION_Type(model);

				// The Settings folder is the parent of the image set, checklist and blackboard
				// folders created below.
				String settingpath = basepath.toString() + SETTING_PATH + File.separator;

				// Example: with base "/storage/x/GWEB/PICTURE/", the data path becomes
				// "/storage/x/GWEB/PICTURE/Data/"; each folder is created only when missing.
				dataSystem.setBASEPATH(basepath.toString() + DATA_PATH + File.separator);
				File file_check1 = new File(dataSystem.getBASEPATH());
				if (!file_check1.exists()) {
					file_check1.mkdirs();
				}

				dataSystem.setERRORPATH(basepath.toString() + ERROR_PATH + File.separator);
				File file_check2 = new File(dataSystem.getERRORPATH());
				if (!file_check2.exists()) {
					file_check2.mkdirs();
				}
				dataSystem.setCRASHPATH(basepath.toString() + CRASH_PATH + File.separator);
				File file_check3 = new File(dataSystem.getCRASHPATH());
				if (!file_check3.exists()) {
					file_check3.mkdirs();
				}
				// The picture work folder is nested two levels down (Work/Image/), and mkdirs
				// creates both levels.
				dataSystem.setPictureWorkPath(basepath.toString() + WORK_PATH + File.separator + "Image" + File.separator);
				File file_check4 = new File(dataSystem.getPictureWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}

				// The send work folder is deleted with all its contents and re-created on every
				// load, so nothing left in it survives a reload.
				dataSystem.setSendWorkPath(basepath.toString() + WORK_PATH + File.separator + SEND_PATH + File.separator);
				file_check4 = new File(dataSystem.getSendWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}else{
					deleteDir(new File(dataSystem.getSendWorkPath()));//毎回クリアー
					file_check4.mkdirs();
				}
				// Cleared and re-created on every load, in the same way as the send folder.
				dataSystem.setFlashAirWorkPath(basepath.toString() + WORK_PATH + File.separator + FLASHAIR_PATH + File.separator);
				file_check4 = new File(dataSystem.getFlashAirWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}else{
					deleteDir(new File(dataSystem.getFlashAirWorkPath()));//毎回クリアー
					file_check4.mkdirs();
				}
				// This work folder is only created when missing; its contents are kept between
				// loads.
				dataSystem.setKuiNaviWorkPath(basepath.toString() + WORK_PATH + File.separator + KUINAVI_PATH + File.separator);
				file_check4 = new File(dataSystem.getKuiNaviWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}else{
					file_check4.mkdirs();
				}
				dataSystem.setSignWorkPath(basepath.toString() + WORK_PATH + File.separator + SIGN_PATH + File.separator);
				file_check4 = new File(dataSystem.getSignWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}

				dataSystem.setLogWorkPath(basepath.toString() + WORK_PATH + File.separator + LOG_PATH + File.separator );
				file_check4 = new File(dataSystem.getLogWorkPath());
				if (!file_check4.exists()) {
					file_check4.mkdirs();
				}

				dataSystem.setSettingsPath(settingpath);
				File file_check5 = new File(settingpath);
				if (!file_check5.exists()) {
					file_check5.mkdirs();
				}

				dataSystem.setIMAGESETPATH(settingpath +IMAGESET_PATH + File.separator );
				File file_check6 = new File(dataSystem.getIMAGESETPATH());
				if (!file_check6.exists()) {
					file_check6.mkdirs();
				}

				dataSystem.setCHECKLISTPATH(settingpath + CHECKLIST_PATH + File.separator );
				File file_check7 = new File(dataSystem.getCHECKLISTPATH());
				if (!file_check7.exists()) {
					file_check7.mkdirs();
				}

				dataSystem.setBLACKBOARDPATH(settingpath + BLACKBOARD_PATH + File.separator );
				File file_check8 = new File(dataSystem.getBLACKBOARDPATH());
				if (!file_check8.exists()) {
					file_check8.mkdirs();
				}

				dataSystem.setTRASHPATH(basepath.toString() + TRASH_PATH + File.separator);
				File file_check12 = new File(dataSystem.getTRASHPATH());
				if (!file_check12.exists()) {
					file_check12.mkdirs();
				}

				// The upload path defaults to the storage root; any exception while reading these
				// fields resets all three to their defaults.
				try {
					if (dataSystem.getFILE_UPLOAD_PATH() == null || dataSystem.getFILE_UPLOAD_PATH().equals("")) {
						dataSystem.setFILE_UPLOAD_PATH(sdcardpath);
					}
					if (dataSystem.getFILE_SORT_TYPE() == null || dataSystem.getFILE_SORT_TYPE().equals("")) {
						dataSystem.setFILE_SORT_TYPE(DEFAULT_FILE_SORT_TYPE);
					}
					if (dataSystem.getFILE_SORT_ORDER() == null || dataSystem.getFILE_SORT_ORDER().equals("")) {
						dataSystem.setFILE_SORT_ORDER(DEFAULT_FILE_SORT_ORDER);
					}

				} catch (Exception e) {

					dataSystem.setFILE_UPLOAD_PATH(sdcardpath);
					dataSystem.setFILE_SORT_TYPE(DEFAULT_FILE_SORT_TYPE);
					dataSystem.setFILE_SORT_ORDER(DEFAULT_FILE_SORT_ORDER);
				}
				// Both the upload path and the upload file name default to the storage root
				// string.
				try {
					if (dataSystem.getUPLOAD_FILE_TYPE() == null || dataSystem.getUPLOAD_FILE_TYPE().equals("")) {
						dataSystem.setUPLOAD_FILE_TYPE(DEFAULT_UPLOAD_FILE_TYPE);
					}
					if (dataSystem.getUPLOAD_FILE_PATH() == null || dataSystem.getUPLOAD_FILE_PATH().equals("")) {
						dataSystem.setUPLOAD_FILE_PATH(sdcardpath);
					}
					if (dataSystem.getUPLOAD_FILE_NAME() == null || dataSystem.getUPLOAD_FILE_NAME().equals("")) {
						dataSystem.setUPLOAD_FILE_NAME(sdcardpath);
					}

				} catch (Exception e) {

					dataSystem.setUPLOAD_FILE_TYPE(DEFAULT_UPLOAD_FILE_TYPE);
					dataSystem.setUPLOAD_FILE_PATH(sdcardpath);
					dataSystem.setUPLOAD_FILE_NAME(sdcardpath);
				}


				// Demo overrides are applied last, after the defaults, and only for mode-file
				// lines that were present and non-empty; a one-line mode file keeps the built-in
				// demo server values.
				if (demo_flg) {
					if (demourl != null && !demourl.equals("")) {
						dataSystem.setServerURL(demourl);
					}
					if (demoserveruser != null && !demoserveruser.equals("")) {
						dataSystem.setServerUser(demoserveruser);
					}
					if (demoserverpassword != null && !demoserverpassword.equals("")) {
						dataSystem.setServerPassword(demoserverpassword);
					}
				}

				// デフォルトシステム登録
				DataLicence dataLicence = LicenceDataAccess.getLicence(dataSystem);
				if (dataLicence != null) {
					dataSystem.setUserId_Default(dataLicence.getUSERID());
					dataSystem.setUserName_Default(dataLicence.getUSERNAME());
					dataSystem.setSyozokuCd_Default(dataLicence.getSYOZOKU_CD());
					dataSystem.setSyozokuNm_Default(dataLicence.getSYOZOKU_NM());
					dataSystem.setClientNm_Default(dataLicence.getCLIENT_NM());
				} else {
					dataSystem.setUserId_Default("");
					dataSystem.setUserName_Default("");
					dataSystem.setSyozokuCd_Default("");
					dataSystem.setSyozokuNm_Default("");
					dataSystem.setClientNm_Default("");
				}

				// readSettingFile returns an empty list for a missing or unreadable file, so a
				// division list that is absent simply yields no entries.
				List<String[]> listSyozoku = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getSYOZOKUFILE());
				for (int i = 0; i < listSyozoku.size(); i++) {
					// Each division entry gets the licence user ID, which is why the licence block
					// has to run first.
					SyozokuManage.add(new DataSyozokuManage(listSyozoku.get(i), dataSystem.getUserId_Default()));
				}
				dataSystem.setListSyozokuManage(SyozokuManage);

				List<String[]> listImageSet = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getIMAGESETFILE());
				for (int i = 0; i < listImageSet.size(); i++) {
					ImageSetManage.add(new DataImageSetManage(listImageSet.get(i)));
				}
				dataSystem.setListImageSetManage(ImageSetManage);

				List<String[]> listBlackBoard = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getBLACKBOARDFILE());
				for (int i = 0; i < listBlackBoard.size(); i++) {
					BlackBoardManage.add(new DataBlackBoardManage(listBlackBoard.get(i)));
				}
				dataSystem.setListBlackBoardManage(BlackBoardManage);

				List<String[]> listChecklistSet = readSettingFile(dataSystem.getSettingsPath() + dataSystem.getCHECKLISTFILE());
				//一応組織設定に「チェックリストなし」をセレクトさせる
				String[] noCheckList = new String[6];
					noCheckList[0] = "00000000";
					noCheckList[1] = "チェックリストなし";
					noCheckList[2] = "00000000";
					noCheckList[3] = "チェックリストなし";
					noCheckList[4] = "チェックリストなし";
					noCheckList[5] = "";
				CheckListManage.add(new DataCheckListManage(noCheckList));

				for (int i = 0; i < listChecklistSet.size(); i++) {
					CheckListManage.add(new DataCheckListManage(listChecklistSet.get(i)));
				}
				dataSystem.setListCheckListManage(CheckListManage);

				// Saves the filled object when no settings file existed at load time or when a
				// corrupt one was deleted above; an existing readable file is not rewritten here.
				if (file1.exists() == false) {
					UpdateSystemData(dataSystem);
				}

			} catch (Exception e) {
				// Callers receive a RuntimeException; the loadSystemSettings overloads catch it
				// and return null.
				throw new RuntimeException(e);
			} finally {

				// Removes the decrypted plaintext copy on both success and failure.
				if (orgFile != null && !orgFile.equals("")) {
					new File(orgFile).delete();
				}
			}
			return dataSystem;
		}

		/**
		 * 指定フォルダを消す（ファイルもろとも）
		 * @param f
		 */
		private static void deleteDir(File f){

			// Walks the tree depth first, deleting every file before its parent folder, since
			// File.delete removes only empty directories; a path that does not exist is ignored.
			if(f.exists()){
				if(f.isFile()){
					f.delete();
					return;
				}
				if(f.isDirectory()){
					File[] files = f.listFiles();
					for(int i=0; i<files.length; i++){
						deleteDir(files[i]);
					}
					f.delete();
				}
			}
		}

		/**
		 * Deletes the encrypted settings file under the same base path that GetDataSystem
		 * resolves, so the next load rebuilds it from defaults. It returns true or throws
		 * RuntimeException.
		 */
		private static boolean DeleteSettingFile() {

			StringBuffer basepath = new StringBuffer();
			String demopath = null;
			try {
				boolean demo_flg = false;

				String model = android.os.Build.MODEL;
				String sdcardpath = ExternalStorage.getExternalStorageDirectory(model);

				// デモ用設定の読み込み
				File file = new File(sdcardpath + MODE_FILE);
				if (file.exists()) {
					demo_flg = true;
					FileInputStream fis = new FileInputStream(file);
					BufferedReader buff =  new BufferedReader( new InputStreamReader(fis,"shift-jis"));

					int i = 0;
					while (true) {
						String strline = buff.readLine();
						if (strline == null) {
							break;
						}

						// Only the first line, the demo folder, matters here, because only the
						// base path is needed.
						switch (i) {
							case 0: demopath = strline;
								break;
						}
						i++;
					}
					buff.close();
					fis.close();
				}

				basepath.setLength(0);
				basepath.append(sdcardpath);
				if (demo_flg == false) {
					basepath.append(DEFAULT_BASEPATH + File.separator);
				} else {
					if (demopath == null || demopath.equals("")) {
						basepath.append(DEFAULT_BASEPATH_DEMO + File.separator);
					} else {
						basepath.append(demopath + File.separator);
					}
				}
				File file_check = new File(basepath.toString());

				// 設定ファイル削除
				String crpFile = basepath.toString() + SETTING_FILE;
				File file1 = new File(crpFile);

				// A missing settings file is not an error; the method still returns true.
				if (file1.exists()) {
					file1.delete();
				}

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return true;
		}

		/**
		 * Saves the settings: it resolves the base path as GetDataSystem does, writes the object
		 * as UTF-8 XML to a ".orgw" temp file, then encrypts it into the settings file. It returns
		 * true only when every step completes; exceptions are printed and yield false.
		 */
		public static boolean UpdateSystemData(DataSystem pDataSystem) {

			boolean rtnResult = false;
			String orgFile = null;
			OutputStreamWriter osw = null;
			StringBuffer basepath = new StringBuffer();

			try {
				String demopath = null;
				boolean demo_flg = false;

				String model = android.os.Build.MODEL;
				String sdcardpath = ExternalStorage.getExternalStorageDirectory(model);

				// デモ用設定の読み込み
				File file = new File(sdcardpath + MODE_FILE);
				if (file.exists()) {
					demo_flg = true;
					FileInputStream fis = new FileInputStream(file);
					BufferedReader buff =  new BufferedReader( new InputStreamReader(fis,"shift-jis"));

					int i = 0;
					while (true) {
						String strline = buff.readLine();
						if (strline == null) {
							break;
						}

						switch (i) {
							case 0: demopath = strline;
								break;
						}
						i++;
					}
					buff.close();
					fis.close();
				}

				basepath.setLength(0);
				basepath.append(sdcardpath);
				if (demo_flg == false) {
					basepath.append(DEFAULT_BASEPATH + File.separator);
				} else {
					if (demopath == null || demopath.equals("")) {
						basepath.append(DEFAULT_BASEPATH_DEMO + File.separator);
					} else {
						basepath.append(demopath + File.separator);
					}
				}

				// 設定ファイル書き込み
				// ファイルを暗号化する。
				orgFile = basepath.toString() + SETTING_FILE + ".orgw";
				// The temp suffix ".orgw" differs from the ".orgr" used when reading, so a read
				// and a write never use the same plaintext file.
				String outFile = basepath.toString() + SETTING_FILE;

				// The false flag truncates any leftover temp file, so no older content is
				// appended.
				FileOutputStream fos = new FileOutputStream(orgFile, false);

				osw = new OutputStreamWriter(fos, "UTF-8");
				// The body from toXmlString is wrapped in a single GWEB root element, which the
				// SAX handler parses on the next load.
				osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				osw.write("<" + "GWEB" + ">\n");
				osw.write(pDataSystem.toXmlString());
				osw.write("</" + "GWEB" + ">\n");

				// 閉じる。
				osw.flush();
				// The writer must be closed before encryption so that the temp file holds the
				// complete XML.
				osw.close();

				ComCrypt mCrypt = new ComCrypt("GWEB");
				mCrypt.setShareKey("YOUR_SHARED_KEY");

				// The old encrypted file is removed before EncryptFile writes the new one; if
				// encryption then fails, no settings file remains and the next load starts from
				// defaults.
				File fileO = new File(outFile);
				if (fileO.exists()) {
					fileO.delete();
				}
				mCrypt.EncryptFile(orgFile, outFile);

				// Reached only when writing and encryption both finished without an exception.
				rtnResult = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The plaintext temp file is deleted on both success and failure; the method
				// returns rtnResult whether or not the delete succeeds.
				if (orgFile != null && !orgFile.equals("")) {
					if (!new File(orgFile).delete())
						return rtnResult;
				}
			}

			return rtnResult;
		}

		/**
		 * Reads a Shift-JIS text file and returns one String array per non-empty line, split on
		 * commas. Any error is printed and the lines read so far are returned, so a missing file
		 * gives an empty list.
		 */
		public static List<String[]> readSettingFile(String argFilePath) {

			List<String[]> rtnList = new ArrayList<String[]>();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(argFilePath);
				InputStreamReader mInputStreamReader = new InputStreamReader(fis, "shift-jis");
				BufferedReader bufferedreader = new BufferedReader(mInputStreamReader);
				String line = null;

				while ((line = bufferedreader.readLine()) != null) {

					// Blank lines are skipped, so they never produce a one-element array holding
					// an empty string.
					if (line.length() == 0) {
						continue;
					}

					// The -1 limit keeps trailing empty fields: "A,B," becomes ["A", "B", ""]
					// instead of ["A", "B"], so field counts stay fixed.
					rtnList.add(line.split(",", -1));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return rtnList;
		}

		/**
		 * アプリケーション情報の読み込み
		 */
		public static DataSystem loadSystemSettings(Activity pActivity) {
			// Returns null when anything fails, including a RuntimeException from GetDataSystem or
			// a failed package lookup.
			DataSystem dataSystem = null;
			try {
				dataSystem = GetDataSystem();

				TelephonyManager telephonyManager = (TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// The phone number or device ID fills the PhoneNumber field; GetDataSystem only
				// sets it to an empty string for a new object.
				String phoneNum = getPhoneNumber(telephonyManager);
				// This overload also falls back when the number is empty, not only when it is
				// null.
				if (phoneNum == null || phoneNum.equals("")) {
					Log.d("InternetAccess", "電話番号がnull");
					// Falls back to the platform ANDROID_ID string when the telephony lookup gave
					// nothing usable.
					phoneNum = android.provider.Settings.Secure.getString(pActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				dataSystem.setPhoneNumber(phoneNum);

				String packegeName = pActivity.getPackageName();
				PackageManager packageManager = pActivity.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(packegeName,
						PackageManager.GET_META_DATA);
				// The installed app's versionName is stored as the assembly version on every load.
				dataSystem.setAssemblyVersion(packageInfo.versionName);

			} catch (Exception e) {
				dataSystem = null;
			}
			return dataSystem;
		}

		/**
		 * アプリケーション情報の読み込み
		 */
		public static DataSystem loadSystemSettings(Activity pActivity,
													boolean pReMakeFlg) {

			// Returns null when anything fails, or when the settings file could not be deleted
			// first.
			DataSystem dataSystem = null;
			try {
				// With pReMakeFlg set, the saved settings are deleted first, so GetDataSystem
				// builds a new object from defaults and writes a new settings file.
				if (pReMakeFlg) {
					if(DeleteSettingFile() == false) return null;
				}

				dataSystem = GetDataSystem();
				TelephonyManager telephonyManager = (TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNum = getPhoneNumber(telephonyManager);
				// Only a null number triggers the ANDROID_ID fallback here; an empty string is
				// stored as it is.
				if (phoneNum == null) {
					Log.d("InternetAccess", "電話番号がnull");
					phoneNum = android.provider.Settings.Secure.getString(pActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				dataSystem.setPhoneNumber(phoneNum);

				String packegeName = pActivity.getPackageName();
				PackageManager packageManager = pActivity.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(packegeName,
						PackageManager.GET_META_DATA);
				dataSystem.setAssemblyVersion(packageInfo.versionName);

			} catch (Exception e) {
				dataSystem = null;
			}
			return dataSystem;
		}

		/**
		 * アプリケーション情報の読み込み
		 */
		public static DataSystem loadSystemSettings(IntentService pService) {

			// Same steps as the Activity overload, using the IntentService as the context for
			// telephony, settings and package lookups; only a null number triggers the fallback.
			DataSystem dataSystem = null;
			try {
				dataSystem = GetDataSystem();

				TelephonyManager telephonyManager = (TelephonyManager) pService.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNum = getPhoneNumber(telephonyManager);
				if (phoneNum == null) {
					Log.d("InternetAccess", "電話番号がnull");
					phoneNum = android.provider.Settings.Secure.getString(pService.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				dataSystem.setPhoneNumber(phoneNum);

				String packegeName = pService.getPackageName();
				PackageManager packageManager = pService.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(packegeName,
						PackageManager.GET_META_DATA);
				dataSystem.setAssemblyVersion(packageInfo.versionName);

			} catch (Exception e) {
				dataSystem = null;
			}
			return dataSystem;
		}

		/**
		 * アプリケーション情報の読み込み
		 */
		public static DataSystem loadSystemSettings(Service pService) {

			// Same steps for a plain Service context; returns null when any step fails.
			DataSystem dataSystem = null;
			try {
				dataSystem = GetDataSystem();

				TelephonyManager telephonyManager = (TelephonyManager) pService.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNum = getPhoneNumber(telephonyManager);
				if (phoneNum == null) {
					Log.d("InternetAccess", "電話番号がnull");
					phoneNum = android.provider.Settings.Secure.getString(pService.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}
				dataSystem.setPhoneNumber(phoneNum);

				String packegeName = pService.getPackageName();
				PackageManager packageManager = pService.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(packegeName,
						PackageManager.GET_META_DATA);
				dataSystem.setAssemblyVersion(packageInfo.versionName);

			} catch (Exception e) {
				dataSystem = null;
			}
			return dataSystem;
		}

		/**
		 * Reports whether the package with the given name is installed: getApplicationInfo throws
		 * when it is not found, and any exception gives false.
		 */
		public static boolean isFlashAirInstalled(Activity pActivity, String pMapPackgeName) {
			boolean returnBool = false;

			PackageManager packageManager = pActivity.getPackageManager();
			try {
				packageManager.getApplicationInfo(pMapPackgeName, 0);
				returnBool = true;
			} catch (Exception e) {
			}

			return returnBool;
		}

		/**
		 * Prefers the trimmed line-1 number and falls back to the device ID when the number is
		 * null or blank. Any exception is swallowed, returning whatever was assigned before it,
		 * possibly null.
		 */
		private static String getPhoneNumber(TelephonyManager pTelephonyManager) {

			String phoneNum = null;
			try {
				phoneNum = pTelephonyManager.getLine1Number();
				if (phoneNum != null) {
					phoneNum = phoneNum.trim();
					// Example: a line number of "  " trims to "", so a non-null device ID replaces
					// it; if the device ID is null, the empty string is returned.
					if (phoneNum.equals("") && pTelephonyManager.getDeviceId() != null) {
						phoneNum = pTelephonyManager.getDeviceId();
					}
				} else {
					// With no line number at all, the device ID is used when present; otherwise
					// null is returned and the callers use ANDROID_ID instead.
					if (pTelephonyManager.getDeviceId() != null) {
						phoneNum = pTelephonyManager.getDeviceId();
					}
				}

			} catch (Exception e) {
			}

			// May return null, an empty string, a trimmed number or a device ID; callers handle
			// null or empty values themselves.
			return phoneNum;
		}

	}
