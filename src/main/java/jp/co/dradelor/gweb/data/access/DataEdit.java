/*
 * Reads and writes the encrypted XML files of one site data folder: the main info record, the
 * schedule, the picture list, one info file per picture, and the checklist. Every write builds a
 * plain ".org" XML file beside the target, encrypts it into the target with the record's share
 * key, then deletes the plain file. Every read decrypts to ".org", parses it with SAX, and deletes
 * the plain copy in a finally block. Folder-level reads fall back to a ".BACK" copy and rewrite
 * the main file from it. Picture and checklist writes end by calling updateInfoData, so counters
 * and timestamps in the info file follow each change.
 */
package jp.co.dradelor.gweb.data.access;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.xml.DataImageHandler;
import jp.co.dradelor.gweb.common.xml.DataInfoHandler;
import jp.co.dradelor.gweb.common.xml.DataObserveHandler;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * Instances hold mutable state (the current share key inside mCrypt and the cached picture list),
 * so the restore paths create a separate DataEdit rather than reusing this one.
 */
public class DataEdit {

	/** モデル名 */
	public static final String MODELNAME_FZN1 = "FZ-N1";
	/**
	 * Build.MODEL must equal one of these two strings exactly for makeBukkenDir to take the
	 * getVer3UUID path; any other model gets a random UUID.
	 */
	public static final String MODELNAME_FZX1 = "FZ-X1";

	/**
	 * Shared by every read and write of this instance; the share key is state on this object, so
	 * each method sets it immediately before DecryptFile or EncryptFile, otherwise a key left by
	 * an earlier call for another folder would be used.
	 */
	private ComCrypt mCrypt;
	
	// 撮影情報リストのキャッシュ
	private List<DataImage> mImageListdata = null;

	/** 写真情報ファイル(info)の拡張子 */
	private static final String FILE_EXTENSION_ONEINFO   = ".info";
	/** 写真情報ファイル(jpg)の拡張子 */
	private static final String FILE_EXTENSION_JPG       = ".jpg";
	
	/**
	 * コンストラクタ
	 */
	public DataEdit() {
		// A failure while building ComCrypt is only printed; the object is still returned, with
		// mCrypt left null.
		try {
			// The constructor argument is fixed; the key used per file is set later through
			// setShareKey.
			mCrypt = new ComCrypt("GWEB");
			// 撮影情報リストのキャッシュを初期化
			mImageListdata = null;
		} catch (Exception e) {
			// The exception is swallowed here, so callers cannot detect a failed construction from
			// the constructor itself.
			e.printStackTrace();
		}
	}
	
	/****************************************************************************************
	 * 	publicメソッド
	 */
	/****************************************************************************************
	 * 
	 * 	物件情報取得処理
	 * 
	 *   @param DataSystem 	システム関連件情報
	 *	 @param String  	物件ディレクトリ
	 *   @return DataInfo   物件情報クラス
	 ****************************************************************************************/
	 public DataInfo getInfoData(DataSystem pDataSystem, String pDataPath) {
		 // Reads the main info file, whose name comes from DataSystem, using the same decrypt,
		 // parse and backup logic as the three-argument overload.
		 return getInfoData(pDataSystem, pDataPath, pDataSystem.getINFODATFILE());
	}
	 
	/****************************************************************************************
	 * 
	 * 	工程表取得処理
	 * 
	 *   @param DataSystem 	システム関連件情報
	 *	 @param String  	物件ディレクトリ
	 *   @return DataInfo   物件情報クラス
	 ****************************************************************************************/
	 public DataInfo getScheduleData(DataSystem pDataSystem, String pDataPath) {
		 // The schedule file shares the info file's XML format, so it is parsed with
		 // DataInfoHandler and comes back as a DataInfo.
		 return getInfoData(pDataSystem, pDataPath, pDataSystem.getSCHEDULEDATFILE());
	}
	 
	 /****************************************************************************************
	 * 
	 * 	物件情報取得処理
	 * 
	 *   @param DataSystem 	システム関連件情報
	 *	 @param String  	物件ディレクトリ
	 *	 @param String  	ファイル名
	 *   @return DataInfo   物件情報クラス
	 ****************************************************************************************/
	 public DataInfo getInfoData(DataSystem pDataSystem, String pDataPath, String pFileName) {
		 // Reads one encrypted file from pDataPath, falling back to its ".BACK" copy. A successful
		 // restore is written back to the same file. The result is null only when no usable file
		 // exists; other failures throw.
		 DataInfo rdata = null;
		 // Plain-text output path of the main file; the finally block deletes it whether or not it
		 // was ever created.
		 String orgFile = null;
		 String crpFile = null;
		 // Set when the main file is missing, empty, or fails to decrypt or parse; selects the
		 // ".BACK" path.
		 boolean bBackRestore = false;
		 // Plain-text output path of the backup; stays null unless the backup branch runs, so the
		 // finally block only deletes it in that case.
		 String orgFileB = null;
		 File tempFile = null;
		 File crpTempFile = null;
		 File dataDir = null;
		 InputStream iosc;
		 
		 try {
			// java.io.File drops a trailing separator, so getName() yields the folder name even
			// though pDataPath is built with one; that name is used as the decryption key.
			dataDir = new File(pDataPath);			
			// 出力ファイル(未暗号化)
			orgFile = pDataPath + pFileName  + ".org";
			// 入力ファイル(暗号化) 
			crpFile = pDataPath + pFileName;
			
			// フォルダが未存在なら異常終了
			if(! dataDir.exists()) {
				// This IOException is caught by the outer catch and rethrown as RuntimeException,
				// so a missing folder throws instead of returning null.
				throw new IOException("フォルダが削除されています。");
			}
			// ファイル存在チェック
			tempFile = new File(crpFile);		
			// A missing main file goes straight to the backup branch without trying to open it.
			if(!tempFile.exists())
			{
				bBackRestore = true;
			} else {
				try {
					// The stream is opened only to read available() as a size; on a local file
					// this is the byte count, so a zero-byte file counts as unusable.
					iosc = new FileInputStream(crpFile);
					int size = iosc.available();
					iosc.close();
					if(size > 0) {
						// XML読み込み
						bBackRestore = false;
						// Files are decrypted with the folder name as key, matching makeBukkenDir,
						// which sets SHARE_KEY to the same string it names the folder with.
						mCrypt.setShareKey(dataDir.getName());
						// Decrypts into the ".org" path, which the SAX parser then reads.
						mCrypt.DecryptFile(crpFile, orgFile);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// The handler collects every parsed record; only the first is used below.
						DataInfoHandler handler = new DataInfoHandler();
						// 入力ストリームを取得する
						InputStream ios = new FileInputStream(orgFile);
						try {
							// The stream is closed in the inner finally so the ".org" file can be
							// deleted afterwards.
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// If the XML yielded no record, get(0) throws, and the catch below treats
						// it like any other read failure.
						rdata = handler.getMessages().get(0);

						// 共通鍵が取得できない場合はフォルダ名から取得する
						if(rdata.getSHARE_KEY().equals("")) {
							// A record saved without a share key takes the folder name, so later
							// writes through updateInfoData encrypt with the same key used to
							// read.
							rdata.setSHARE_KEY(dataDir.getName());
						}
						// DATA_PATH is overwritten with the caller's path because every update
						// method builds its file paths from it.
						rdata.setDATA_PATH(pDataPath);
					} else {
						bBackRestore = true;
					}
				} catch(Exception ex) {
					// Any failure in decrypt, parse or record access is dropped without logging
					// and turns into a backup attempt.
					bBackRestore = true;
				}
			}
			// From here on crpFile points at the backup, so the original path is no longer
			// referenced.
			if(bBackRestore)
			{
				// バックアップからの復旧を試みる。
				// 入力ファイル(暗号化)
				crpFile = pDataPath + pFileName + ".BACK";
				// 出力ファイル
				orgFileB = pDataPath + pFileName  + ".BACK" + ".org";
				// Only the backup's existence is checked here; an empty or corrupt backup fails in
				// decrypt or parse and throws out of the method.
				crpTempFile = new File(crpFile);
				if(!crpTempFile.exists())
				{
					// Returning from inside try still runs the finally block, so a partial ".org"
					// from a failed main read is removed.
					return null;
				} else {
					// XML読み込み
					mCrypt.setShareKey(dataDir.getName());
					// Unlike the main file, failures here are not caught locally and reach the
					// outer catch.
					mCrypt.DecryptFile(crpFile, orgFileB);
					// SAXParserFactoryを取得
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// SAX Parserを取得
					SAXParser parser = factory.newSAXParser();
					DataInfoHandler handler = new DataInfoHandler();
					// 入力ストリームを取得する
					InputStream ios = new FileInputStream(orgFileB);
					try {
						parser.parse(ios, handler);
					} finally {
						// ストリームを閉じる
						ios.close();
					}
					// Same first-record rule as the main read; an empty backup throws here.
					rdata = handler.getMessages().get(0);

					// 共通鍵が取得できない場合はフォルダ名から取得する
					if(rdata.getSHARE_KEY().equals("")) {
						rdata.setSHARE_KEY(dataDir.getName());
					}
					rdata.setDATA_PATH(pDataPath);
					
					// 暗号化して保存する。
					DataEdit dataEdit = new DataEdit();
					// Rewrites the main file from the backup with update flag 0 (only LASTUPDATE
					// moves), no new backup, same file name, no ".EXCEPTION" copy; a write failure
					// throws.
					dataEdit.updateInfoData(pDataSystem, rdata, 0, false, pFileName, false);
				}
			} 
		 } catch (Exception e) {
		 		// Every failure outside the inner try, including a missing folder or a bad backup,
		 		// reaches callers as an unchecked exception.
		 		throw new RuntimeException(e);
		 } finally {
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// Removes decrypted plain text on every exit path; delete() returning false for a
				// file that was never created is ignored.
				tempFile = new File(orgFile);
				tempFile.delete();
			}
			if(orgFileB != null)
			{
				tempFile = new File(orgFileB);
				tempFile.delete();
			}
		 }
		 // Null only when the main file was unusable and no backup file exists.
		 return rdata;
	}

	/****************************************************************************************
	 * 
	 * 	撮影情報取得処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報レコード
	 *   @param String       物件ディレクトリ
	 *   @return List<DataImage>   撮影情報クラスリスト
	 ****************************************************************************************/
	public List<DataImage> getImageData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {
		// Stays null until a parse succeeds; the method returns early from inside try on success.
		List<DataImage> rdata = null;
		File tempFile = null;
		 File dataDir = null;
		String orgFile = null;
		String crpFile = null;
		// Set on the main file's size, decrypt-output or parse failure; chooses the backup branch
		// below.
		boolean bBackRestore = false;
		String orgFileB = null;
		InputStream iosc;
		try {
			// Start and end entries bracket every call; the end entry is written from the finally
			// block.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
									  "getImageData",
									  "撮影情報ファイル(IMAGE.DAT) 読み込み処理 開始",
									  null,
									  "0",
									  pDataInfo,
									  pDataSystem);
			dataDir = new File(pDataPath);		
			// 出力ファイル(未暗号化)
			orgFile = pDataPath + pDataSystem.getIMAGEDATFILE() + ".org";
			// 入力ファイル(暗号化) 
			crpFile = pDataPath + pDataSystem.getIMAGEDATFILE();
			// Reset before the inner try so the flag reflects only this read.
			bBackRestore = false;
			// 入力ストリーム
			InputStream ios;
			// IMAGE.DAT読み込み(未存在時は例外となりバックアップから読み込む)
			try {
				// A missing file makes this constructor throw, which the inner catch turns into a
				// backup attempt.
				iosc = new FileInputStream(crpFile);
				int size = iosc.available();
				iosc.close();
				// Only a non-empty file is decrypted; zero bytes selects the backup branch.
				if(size > 0) {
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getImageData",
							  "撮影情報ファイル(IMAGE.DAT) 複合化処理 開始:" + crpFile,
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
				// XML読み込み
					bBackRestore = false;
					// The folder name is the key, as in getInfoData.
					mCrypt.setShareKey(dataDir.getName());
					// If decryption leaves no ".org" file, the existence check below sends control
					// to the backup.
					mCrypt.DecryptFile(crpFile, orgFile);
					// 複号化出来ているかチェック（ダメなら後の処理でバックアップから読み込む)
					tempFile = new File(orgFile);
					// Guards the parse: a missing plain file would otherwise throw from
					// FileInputStream.
					if(tempFile.exists()) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getImageData",
								  "撮影情報ファイル(IMAGE.DAT) xml読み込み処理 開始:" + orgFile,
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// DataImageHandler collects one DataImage per picture entry in document
						// order.
						DataImageHandler handler = new DataImageHandler();
						// 入力ストリームを取得する
						ios = new FileInputStream(orgFile);
						try {
							// Closing in finally releases the file before the outer finally
							// deletes it.
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// 撮影情報の取得
						rdata = handler.getMessages();
						// Returns the parsed list as is, possibly empty; the outer finally still
						// deletes the ".org" and logs the end.
						return rdata;
					} else {
						// Decryption produced no output file.
						bBackRestore = true;
					}
				} else {
					// The main file is empty.
					bBackRestore = true;
				}
			} catch(Exception ex) {
				// Failures in the main read are logged with level "1" but not rethrown, so the
				// backup is still tried.
				bBackRestore = true;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getImageData",
						  "撮影情報ファイル(IMAGE.DAT) 読み込みエラー:" + ex.getMessage(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
				// The stack trace is rendered into a string and logged as a second entry.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				pw.flush();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getImageData",
						  "撮影情報ファイル(IMAGE.DAT) 読み込みエラー詳細:" + sw.toString(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
			}
			// Reached only when the main read did not return a list.
			if(bBackRestore) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getImageData",
						  "撮影情報ファイル(IMAGE.DAT) バックアップから復元",
						  null,
						  "0",
						  pDataInfo,
						  pDataSystem);
				// バックアップからの復旧を試みる。
				// 入力ファイル(暗号化)
				crpFile = pDataPath + pDataSystem.getIMAGEDATFILE() + ".BACK";
				// 出力ファイル
				orgFileB = pDataPath + pDataSystem.getIMAGEDATFILE() + ".BACK" + ".org";
				// A missing backup is logged, and the method then returns an empty list rather
				// than throwing.
				tempFile = new File(crpFile);
				if(tempFile.exists())
				{
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getImageData",
							  "撮影情報ファイル(IMAGE.DAT) 複合化処理 開始:" + crpFile,
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
					// XML読み込み
					mCrypt.setShareKey(dataDir.getName());
					// Unlike the main read, failures from here to the write-back are not caught
					// locally and propagate as RuntimeException.
					mCrypt.DecryptFile(crpFile, orgFileB);
					// 存在チェック
					tempFile = new File(orgFileB);
					// Checks that the backup's decryption produced a plain file before parsing it.
					if(tempFile.exists()) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getImageData",
								  "撮影情報ファイル(IMAGE.DAT) xml読み込み処理 開始:" + orgFileB,
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// Same handler as the main read, so the backup must hold the same XML
						// layout.
						DataImageHandler handler = new DataImageHandler();
						// 入力ストリームを取得する
						ios = new FileInputStream(orgFileB);
						try {
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// 暗号化して保存する。
						DataEdit dataEdit = new DataEdit();
						// Rebuilds the main file from the backup without a new backup;
						// updateImageData also rewrites the info file through
						// pDataInfo.getDATA_PATH(), so that path must point at the same folder as
						// pDataPath.
						dataEdit.updateImageData(pDataSystem, pDataInfo, handler.getMessages(), false);
						// The same list object that was just written back.
						return handler.getMessages();
					} else {
						// Reached when decrypting the backup produced no plain file, although the
						// message text names a missing backup.
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getImageData",
								  "撮影情報ファイル(IMAGE.DAT) バックアップファイルが存在しません",
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
					}
				} else {
					// No ".BACK" file exists.
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getImageData",
							  "撮影情報ファイル(IMAGE.DAT) バックアップファイルが存在しません",
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
				}
			} 
			// 読み込めなかった場合は空のリストを返す
			rdata = new ArrayList<DataImage>();
		} catch (Exception e) {
			// Reached by failures outside the inner try, such as backup decryption, parsing or the
			// write-back; these are logged and rethrown.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageData",
					  "撮影情報ファイル(IMAGE.DAT) 読み込みエラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageData",
					  "撮影情報ファイル(IMAGE.DAT) 読み込みエラー詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			// Callers see a RuntimeException, never a null list.
			throw new RuntimeException(e);
		} finally {
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// Both plain copies are removed on every exit, including the early returns.
				tempFile = new File(orgFile);
				tempFile.delete();
			}
			if(orgFileB != null) {
				tempFile = new File(orgFileB);
				tempFile.delete();
			}
			// The end entry is logged even when an exception is propagating.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageData",
					  "撮影情報ファイル(IMAGE.DAT) 読み込み処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		 }
		// An empty list here means neither the main file nor its backup could be read; a null is
		// never returned.
		return rdata;
	}

	/**
	 * 写真の情報を読み込む
	 * @param pDataSystem  システム情報
	 * @param pDataInfo    物件情報
	 * @param pDataFile    写真情報ファイル名
	 */
	public DataImage getImageDataInfo(DataSystem pDataSystem, DataInfo pDataInfo, String pDataFile) {
		// Used for the decrypt-output check and reused in the finally block for deletion.
		File tempFile = null;
		String orgFile = null;
		String orgFileB = null;
		// Stays null on an empty file, missing decrypt output or any error.
		DataImage dataInfoImage = null;
		boolean bBackF = false;
		
		// The outer try adds a second level of logging and catching around the inner one.
		try {
			// 出力ファイル(未暗号化)
			orgFile = pDataFile + ".org";
			// 入力ファイル(暗号化) 
			String crpFile = pDataFile;
			// Failures inside this block are logged and turn into a null result instead of
			// propagating.
			try {
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
										  "getImageDataInfo",
										  "写真情報ファイル(infoファイル) 読み込み処理 開始",
										  null,
										  "0",
										  pDataInfo,
										  pDataSystem);
				// infoファイルのサイズチェック
				InputStream iosc = new FileInputStream(crpFile);
				// available() gives the local file's size; zero means nothing to decrypt.
				int size = iosc.available();
				iosc.close();
				// No backup is tried for per-picture info files; an unusable file simply yields
				// null.
				if(size > 0) {
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getImageDataInfo",
							  "写真情報ファイル(infoファイル) 複合化処理 開始:" + crpFile,
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
					// XML読み込み
					mCrypt.setShareKey(pDataInfo.getSHARE_KEY());
					// Unlike the folder-level readers, the key comes from the record's SHARE_KEY,
					// which getInfoData fills from the folder name when it is empty.
					mCrypt.DecryptFile(crpFile, orgFile);
					// 存在チェック
					tempFile = new File(orgFile);		
					// Decrypt output must exist before the parse is attempted.
					if(tempFile.exists()) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getImageDataInfo",
								  "写真情報ファイル(infoファイル) xml読み込み処理 開始:" + orgFile,
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// Reuses the picture-list handler, since a per-picture info file holds a
						// single DataImage in the same XML layout.
						DataImageHandler handler = new DataImageHandler();
						// 入力ストリームを取得する
						InputStream ios = new FileInputStream(orgFile);
						try {
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// 撮影情報の取得
						dataInfoImage = handler.getMessages().get(0);
					} else {
						// Logged with level "0", so a missing plain file is not reported as an
						// error.
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getImageDataInfo",
								  "写真情報ファイル(infoファイル) が存在しません",
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
					}
				} else {
					// An empty info file is logged but not treated as an error.
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getImageDataInfo",
							  "写真情報ファイル(infoファイル) のサイズが0です",
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
				}
			} catch(Exception ex) {
				// Any failure, including a missing file from FileInputStream, is logged as an
				// error and not rethrown.
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getImageDataInfo",
						  "写真情報ファイル(infoファイル) 読み込みエラー:" + ex.getMessage(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				pw.flush();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getImageDataInfo",
						  "写真情報ファイル(infoファイル) 読み込みエラー詳細:" + sw.toString(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
				// Callers must handle null.
				dataInfoImage = null;
			}
		} catch (Exception e) {
			// Catches whatever escapes the inner block and again returns null instead of throwing.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageDataInfo",
					  "写真情報ファイル(infoファイル) 読み込みエラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageDataInfo",
					  "写真情報ファイル(infoファイル) 読み込みエラー詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			dataInfoImage = null;
		} finally {
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// The plain copy is removed whether or not decryption succeeded.
				tempFile = new File(orgFile);
				tempFile.delete();
			}
			if(bBackF) {
				tempFile = new File(orgFileB);
				tempFile.delete();
			}
			// The end entry is written on every path.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getImageDataInfo",
					  "写真情報ファイル(infoファイル) 読み込み処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		}
		
		// Either the first parsed record or null.
		return dataInfoImage;
	}
	
	/****************************************************************************************
	 * 
	 * 	物件情報更新処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @param pUpdateFlg   更新フラグ(1:更新 0:更新しない）
	 *   @param pBackUpFlg   バックアップフラグ(true:する false:しない）
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int updateInfoData(DataSystem pDataSystem, DataInfo pDataInfo, int pUpdateFlg, boolean pBackUpFlg) {
		 // Uses the default info file name and never makes an ".EXCEPTION" copy.
		 return updateInfoData(pDataSystem, pDataInfo, pUpdateFlg, pBackUpFlg, pDataSystem.getINFODATFILE(),false);
	}
	 
	/****************************************************************************************
	 * 
	 * 	工程表更新処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int updateScheduleData(DataSystem pDataSystem, DataInfo pDataInfo) {
		 // Update flag 0 and no backup: only LASTUPDATE changes on the record before the schedule
		 // file is written.
		 return updateInfoData(pDataSystem, pDataInfo, 0, false, pDataSystem.getSCHEDULEDATFILE(),false);
	}
	 
	/****************************************************************************************
	 * 
	 * 	物件情報更新処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @param pUpdateFlg   更新フラグ(1:更新 0:更新しない）
	 *   @param pBackUpFlg   バックアップフラグ(true:する false:しない）
	 *   @param pFileName    保存ファイル名
	 *   @param pRecoveryFlg 例外時退避フラグ(true:する false:しない）
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int updateInfoData(DataSystem pDataSystem, DataInfo pDataInfo, int pUpdateFlg, boolean pBackUpFlg, String pFileName, boolean pRecoveryFlg) {
		 
		// Becomes 1 only after encryption succeeds; otherwise the method throws or returns this -1
		// from the finally block.
		int rtnResult    = -1;
		// Kept outside try so the finally block can close it if writing fails part-way.
		OutputStreamWriter osw = null;
		// Stays null when a failure occurs before the path is built, which skips the deletion in
		// the finally block.
		String orgFile = null;

		try {
			// Every stage is logged so a failed save can be traced in the log.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
										  "updateInfoData",
										  "物件情報ファイル(INFO.DAT) 保存処理 開始",
										  null,
										  "0",
										  pDataInfo,
										  pDataSystem);
			// One timestamp string is reused for every date field set in this call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// 更新
			String update = sdf.format(new Date());
			// Flag 1 stamps DATE_END on every save and DATE_START only when empty; e.g. the first
			// flagged save sets both to the same time, later ones move only DATE_END.
			if(pUpdateFlg == 1) {
				// 開始日付が無い場合は初回
				if(pDataInfo.getDATE_START().equals("")) {
					// An empty DATE_START marks the first flagged save.
					pDataInfo.setDATE_START(update);
				}
				// The end date follows the latest flagged save.
				pDataInfo.setDATE_END(update);
			}
			// LASTUPDATE changes on every call, flagged or not.
			pDataInfo.setLASTUPDATE(update);
			// 出力ファイル(未暗号化)
			orgFile = pDataInfo.getDATA_PATH() + pFileName  + ".org";
			// 保存ファイル
			String outFile = pDataInfo.getDATA_PATH() + pFileName;
			// 暗号化前にバックアップ
			if(pBackUpFlg) {
				// The backup copies the encrypted file as it stands before this write, which is
				// what the readers fall back to.
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					// A zero-byte main file is never copied, so it cannot overwrite a good
					// ".BACK".
					if(size > 0) {
						// バックアップファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".BACK");
					}
				}
			}
			// ".EXCEPTION" is a separate copy from ".BACK", made only when the caller asks for it.
			if(pRecoveryFlg) {
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					if(size > 0) {
						// 退避ファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".EXCEPTION");
					}
				}
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
									  "updateInfoData",
									  "物件情報ファイル(INFO.DAT) xml出力処理 開始:" + orgFile,
									  null,
									  "0",
									  pDataInfo,
									  pDataSystem);
			// false truncates any ".org" left behind by an earlier run.
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			// XML is written as UTF-8.
			osw = new OutputStreamWriter(fos,"UTF-8");
			// The standalone declaration and the GWEBDATA root wrap the record's own XML, which
			// toXmlString supplies.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			// The root element wraps the record, matching what the readers parse.
			osw.write("<GWEBDATA>\n");
			// XML文字列を設定
			osw.write(pDataInfo.toXmlString());
			// The closing root tag must follow the record for the file to parse.
			osw.write("</GWEBDATA>\n");
			// Flush and close before encryption, so EncryptFile reads the complete plain file.
			osw.flush();
			// Closing here and again in finally is harmless: a second close on a closed writer
			// does nothing.
			osw.close();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateInfoData",
					  "物件情報ファイル(INFO.DAT) 暗号化処理 開始:" + outFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// The record's own key encrypts; readers decrypt with the folder name, so the two must
			// be equal.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());	
			File file = new File(outFile);
			// The old encrypted file is removed before encrypting; between this delete and a
			// successful encrypt, only ".BACK" (when made) holds the previous data.
			if(file.exists()) {
				file.delete();
			}
			// Writes the encrypted target from the plain file; its failure throws and leaves
			// rtnResult at -1.
			mCrypt.EncryptFile(orgFile, outFile);
			// Set only after encryption succeeds.
			rtnResult    = 1;
		} catch (Exception e) {
			// Errors are logged twice (message, then full stack trace) and rethrown.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateInfoData",
					  "物件情報ファイル(INFO.DAT) 保存エラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateInfoData",
					  "物件情報ファイル(INFO.DAT) 保存エラー 詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			// Callers normally see failures as exceptions rather than as -1.
			throw new RuntimeException(e);
			
		} finally {
			// Guarantees the writer and its file handle are closed even if writing failed.
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					// A close failure is only printed.
					ioe.printStackTrace();
				}
			}
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// A return inside finally replaces any exception in flight, so if the plain file
				// cannot be deleted, for instance because it was never created, the method returns
				// -1 instead of throwing.
				File file = new File(orgFile);
				boolean blnDelete = file.delete();
				// 削除できなかった場合は終了ログを出さずに戻る
				if(!blnDelete) {
					// Also skips the end log entry.
					return rtnResult;
				}
			}
			// Logged only when the plain file was deleted.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateInfoData",
					  "物件情報ファイル(INFO.DAT) 保存処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		}
		
		// 1 on success.
		return rtnResult;
	}
	
	/****************************************************************************************
	 * 
	 * 	撮影情報更新処理
	 * 
	 *   @param DataSystem        システム情報クラス
	 *   @param DataInfo          物件情報クラス
	 *   @param List<DataImage>   撮影情報レコード
	 *   @param pBackUpFlg        バックアップフラグ(true:する false:しない）
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int updateImageData(DataSystem pDataSystem, DataInfo pDataInfo, List<DataImage> pDataImage, boolean pBackUpFlg) {
		 // Delegates without an ".EXCEPTION" copy.
		 return updateImageData(pDataSystem, pDataInfo, pDataImage, pBackUpFlg, false);
	}
	 
	 /****************************************************************************************
	 * 
	 * 	撮影情報更新処理
	 * 
	 *   @param DataSystem        システム情報クラス
	 *   @param DataInfo          物件情報クラス
	 *   @param List<DataImage>   撮影情報レコード
	 *   @param pBackUpFlg        バックアップフラグ(true:する false:しない）
	 *   @param pRecoveryFlg      例外時退避フラグ(true:する false:しない）
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int updateImageData(DataSystem pDataSystem, DataInfo pDataInfo, List<DataImage> pDataImage, boolean pBackUpFlg, boolean pRecoveryFlg) {
		 
		// Becomes 1 only when both the image file and the follow-up info update succeed.
		int rtnResult    = -1;
		// Count of pictures whose status is not 0.
		int picture_cnt = 0;
		// Count of every record written.
		int picture_cnt_all = 0;
		// Count of records with status 2, a subset of picture_cnt.
		int picture_send_cnt = 0;
		
		// Closed again in finally if writing stops part-way.
		OutputStreamWriter osw = null;
		// Deleted in finally; a failed delete ends the method early with the current result.
		String orgFile = null;
		try {
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 保存処理 開始",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// 出力ファイル(未暗号化)
			orgFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE() + ".org";
			// 保存ファイル
			String outFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE();
			// 暗号化前にバックアップ
			if(pBackUpFlg) {
				// Copies the current encrypted list to ".BACK" before it is replaced, so
				// getImageData can restore it.
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					if(size > 0) {
						// バックアップファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".BACK");
					}
				}
			}
			// Optional extra copy with the ".EXCEPTION" suffix.
			if(pRecoveryFlg) {
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					if(size > 0) {
						// 退避ファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".EXCEPTION");
					}
				}
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) xml出力処理 開始:" + orgFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// false truncates any leftover plain file.
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// XML文字列を設定
			picture_cnt = 0;
			// Counters are reset before the loop.
			picture_cnt_all = 0;
			// Reset together with the other two.
			picture_send_cnt = 0;
			// Every record is written in list order, whatever its status; e.g. statuses 0, 1, 2, 2
			// give 4 in all, 3 counted and 2 sent.
			for(int i = 0; i < pDataImage.size(); i++) {
				DataImage data = pDataImage.get(i);
				// Counts every record, including status 0.
				picture_cnt_all++;
				// ステータス0は除外
				if(data.getSTATUS() != 0) {
					// Only nonzero statuses count toward picture_cnt.
					picture_cnt++;
					// 送信済みをカウント
					if(data.getSTATUS() == 2) {
						// Status 2 counts as sent.
						picture_send_cnt++;
					}
				}
				// Written even when the status is 0; only the counters skip it.
				osw.write(data.toXmlString());
			}
			osw.write("</GWEBDATA>\n");
			osw.flush();
			// The plain file must be closed before EncryptFile reads it.
			osw.close();
			
			// Logged before encryption so a failing encrypt can be located in the log.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 暗号化処理 開始:" + outFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// Encrypts with the record's key, which readers expect to equal the folder name.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());	
			File file = new File(outFile);
			if(file.exists()) {
				file.delete();
			}
			// Replaces the deleted target with the encrypted list.
			mCrypt.EncryptFile(orgFile, outFile);
			// 撮影枚数セット
			pDataInfo.setSTATUS_PICTURE_ALL(picture_cnt_all);
			// The three counts are copied into the info record before it is saved.
			pDataInfo.setSTATUS_PICTURE_CNT(picture_cnt);
			// Sent count, from status 2 records.
			pDataInfo.setSTATUS_PICTURE_SEND(picture_send_cnt);
			// Flag 1 moves DATE_END (and DATE_START on first use), and backup true copies the info
			// file to ".BACK" first.
			int rtn = updateInfoData(pDataSystem, pDataInfo, 1, true);
			// A failure inside updateInfoData usually throws, so this branch only sees its
			// returned value.
			if(rtn < 0) {		
				rtnResult    = -1;	
			} else {
				rtnResult    = 1;
			}
		} catch (Exception e) {
			// Logged, then rethrown as RuntimeException.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 保存エラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 保存エラー詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			// Propagates to the caller unless the finally block returns early.
			throw new RuntimeException(e);
			
		} finally {
			// Closes the writer if the write stopped part-way.
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// As in updateInfoData, a failed delete returns from finally and discards any
				// pending exception.
				File file = new File(orgFile);
				boolean blnDelete = file.delete();
				// 削除できなかった場合は終了ログを出さずに戻る
				if(!blnDelete) {
					// Returns without the end log entry.
					return rtnResult;
				}
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 保存処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		}
		
		// 1 when both files were written.
		return rtnResult;
	}

	 /****************************************************************************************
	 * 
	 * 	写真の情報ファイルを保存する
	 * 
	 *   @param DataSystem    システム情報
	 *   @param DataInfo      物件情報クラス
	 *   @param DataImage     保存する写真情報
	 *   @return 成否 (-1:失敗 1:成功)
	 ****************************************************************************************/
	public int updateImageOneData(DataSystem pDataSystem, DataInfo pDataInfo, DataImage pDataImage) {
		/** OneInfoファイル */
		String strCypherInfoFile = null;
		/** 暗号化前ファイル */
		String strMakeInfoFile = null;
		// Set to 1 only after encryption succeeds.
		int rtnResult    = -1;
		// Closed again in finally if writing fails.
		OutputStreamWriter osw = null;
		
		try {
			// No backup or ".EXCEPTION" copy is made, and the info file's counters are not
			// touched.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
											  "updateImageOneData",
											  "写真情報ファイル(infoファイル) 保存処理 開始",
											  null,
											  "0",
											  pDataInfo,
											  pDataSystem);

			// Only the last path element of DATA_FILE is used, so the info file lands in the
			// picture folder regardless of where DATA_FILE points.
			String outFileName = new File(pDataImage.getDATA_FILE()).getName();
			// replace removes every ".jpg" occurrence, case-sensitive; e.g. "P001.jpg" becomes
			// "P001", then "P001.info".
			outFileName = outFileName.replace(".jpg", "");
			// The same extension is what getImageDataInfo callers open.
			outFileName = outFileName + ".info";

			// 保存ファイル
			strMakeInfoFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator + outFileName + ".org";
			// Stored beside the pictures, in the IMAGEPATH subfolder of the site folder.
			strCypherInfoFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator + outFileName;

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageOneData",
					  "写真情報ファイル(infoファイル) xml出力処理 開始:" + strMakeInfoFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);

			// false truncates any leftover plain file.
			FileOutputStream fos = new FileOutputStream(strMakeInfoFile, false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			// Same header and root as the other files, so getImageDataInfo can parse it with
			// DataImageHandler.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// XML文字列を設定
			osw.write(pDataImage.toXmlString());

			// Closes the root after the single record.
			osw.write("</GWEBDATA>\n");
			osw.flush();
			// Closed before encryption reads it.
			osw.close();
			

			// Marks the start of encryption in the log.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageOneData",
					  "写真情報ファイル(infoファイル) 暗号化処理 開始:" + strCypherInfoFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);

			// Uses the record's share key, which getImageDataInfo also uses to decrypt.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());	
			File file = new File(strCypherInfoFile);
			// An existing info file for the same picture is replaced.
			if(file.exists()) {
				file.delete();
			}
			// Produces the encrypted ".info" from the plain file.
			mCrypt.EncryptFile(strMakeInfoFile, strCypherInfoFile);

			// Success only after encryption.
			rtnResult    = 1;
		} catch (Exception e) {
			// Logged and rethrown as RuntimeException.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageOneData",
					  "写真情報ファイル(infoファイル) 保存処理エラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageData",
					  "撮影情報ファイル(IMAGE.DAT) 保存エラー詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			// Propagates unless the finally block returns early.
			throw new RuntimeException(e);
			
		} finally {
			// Closes the writer if the write failed part-way.
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// 未暗号化ファイル削除
			if(strMakeInfoFile != null) {
				// A failed delete returns from finally, replacing any exception in flight.
				File file = new File(strMakeInfoFile);
				boolean blnDelete = file.delete();
				// 削除できなかった場合は終了ログを出さずに戻る
				if(!blnDelete) {
					// Returns without the end log entry.
					return rtnResult;
				}
			}
			// End entry only after a successful delete.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateImageOneData",
					  "写真情報ファイル(infoファイル) 保存処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);			
		}
		
		// 1 on success.
		return rtnResult;
	}
	
	/****************************************************************************************
	 * 
	 * 	撮影情報追加処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @param DataImage    撮影情報レコード
	 *   @return int         1：処理成功　-1：処理失敗
	 ****************************************************************************************/
	 public int insertImageData(DataSystem pDataSystem, DataInfo pDataInfo, DataImage pDataImage) {
		 
		// Closed again in finally if writing fails.
		OutputStreamWriter osw = null;
		// Becomes 1 only when the list and the info file are both saved.
		int rtnResult    = -1;
		int picture_cnt = 0;
		int picture_cnt_all = 0;
		int picture_send_cnt = 0;
		// Deleted in finally.
		String orgFile = null;
		
		try {
			// リストデータがnullの時だけ読み込む
			if(mImageListdata == null) {
				// 一旦データを取得する
				mImageListdata = getImageData(pDataSystem, pDataInfo, pDataInfo.getDATA_PATH());
			}
			// リストに追加
			if(mImageListdata.size() == 0) {
				// An empty list starts numbering at 1.
				pDataImage.setSEQ_NO(1);
				pDataImage.setDISP_ORDER("1");
			} else {
				// Numbering is size plus one, e.g. three cached entries give SEQ_NO 4 and
				// DISP_ORDER "4"; the empty case above gives the same result.
				pDataImage.setSEQ_NO(mImageListdata.size() + 1);
				pDataImage.setDISP_ORDER(String.valueOf(mImageListdata.size() + 1));
			}

			// The entry joins the cached list before anything is written, so it stays there even
			// if the save below fails. The cache is not keyed by folder and is not reread, so it
			// holds whatever list this instance first loaded.
			mImageListdata.add(pDataImage);
			// 出力ファイル(未暗号化)			
			orgFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE() + ".org";
			// 保存ファイル
			String outFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE();
			// 暗号化前にバックアップ
			File fileBack = new File(outFile);
			// Unlike updateImageData, the backup here is unconditional: the current encrypted list
			// is always copied to ".BACK" when non-empty.
			if(fileBack.exists()) 
			{
				int size;
				InputStream iosc = new FileInputStream(outFile);
				size = iosc.available();
				iosc.close();
				if(size > 0) {
					// バックアップファイルにコピー
					FileAccess.copyFile(outFile, outFile + ".BACK");
				}
			}
			// false truncates any leftover plain file.
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// XML文字列を設定
			picture_cnt = 0;
			// Counters restart for the full cached list.
			picture_cnt_all = 0;
			// Reset with the other two.
			picture_send_cnt = 0;
			// The whole cached list is rewritten, not just the new entry, using the same counting
			// rules as updateImageData.
			for(int i = 0; i < mImageListdata.size(); i++) {
				DataImage data = mImageListdata.get(i);
				picture_cnt_all++;
				// ステータス0は除外
				if(data.getSTATUS() != 0) {
					picture_cnt++;
					// 送信済みをカウント
					if(data.getSTATUS() == 2) {
						picture_send_cnt++;
					}
				}
				// Every record is written, status 0 included.
				osw.write(data.toXmlString());
			}
			osw.write("</GWEBDATA>\n");
			osw.flush();
			// Closed before encryption reads the file.
			osw.close();
			// Encrypts with the record's share key.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());	
			File file = new File(outFile);
			if(file.exists()) {
				file.delete();
			}
			// Replaces the deleted target.
			mCrypt.EncryptFile(orgFile, outFile);
			// 撮影枚数セット
			pDataInfo.setSTATUS_PICTURE_ALL(picture_cnt_all);
			// Counts are copied to the info record.
			pDataInfo.setSTATUS_PICTURE_CNT(picture_cnt);
			// Sent count from status 2 records.
			pDataInfo.setSTATUS_PICTURE_SEND(picture_send_cnt);
			// Saves the info file with flag 1 and a backup, as updateImageData does.
			int rtn = updateInfoData(pDataSystem, pDataInfo, 1, true);
			if(rtn < 0) {		
				rtnResult    = -1;	
			} else {
				rtnResult    = 1;
			}
		} catch (Exception e) {
			// Unlike the other writers, failures are rethrown without logging.
			throw new RuntimeException(e);
		} finally {
			// Closes the writer if writing failed part-way.
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// A failed delete returns from finally and discards any pending exception.
				File file = new File(orgFile);
				boolean blnDelete = file.delete();
				// 削除できなかった場合はそのまま戻る
				if(!blnDelete) {
					// Returns the current result.
					return rtnResult;
				}
			}
		}
		
		// 1 when both files were saved.
		return rtnResult;
	}
	 
	/****************************************************************************************
	 * 
	 * 	物件フォルダ作成処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @param Context      androidシステムのコンテキスト 
	 *   @return DataInfo    作成した新しい物件情報
	 ****************************************************************************************/
	 public DataInfo makeBukkenDir(DataSystem pDataSystem, DataInfo pDataInfo, Context pContext) {
		// A 14-digit second-resolution timestamp; it names the folder and becomes the share key.
		String strDataPath;
		
		// Start and end entries bracket the folder creation.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				  "makeBukkenDir",
				  "物件フォルダ作成処理 開始",
				  null,
				  "0",
				  pDataInfo,
				  pDataSystem);
		
		// 固体別UUID生成
		if (Build.MODEL.equals(MODELNAME_FZN1) || Build.MODEL.equals(MODELNAME_FZX1))
		{
			// UUID版の処理
			pDataInfo.setUNIQUE_ID(getVer3UUID(pContext));
		} else {
			// Models other than the two listed get a random UUID.
			UUID uniqueid = UUID.randomUUID();
			// Stored as the standard hyphenated string form.
			pDataInfo.setUNIQUE_ID(uniqueid.toString());
		}
		
		// デフォルトのユーザIDを設定
		pDataInfo.setUSERID(pDataSystem.getUserId_Default());		
		// 物件フォルダを作成
		// フォルダ作成(現在日時から)
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Two calls within the same second produce the same name; mkdir's result is not checked,
		// so the second call reuses the existing folder.
		Date date = new Date();
		// Formatted with the pattern above.
		strDataPath = sdf.format(date);
		
		// BASEPATH is concatenated directly, so it must end with a separator.
		String newPath = pDataSystem.getBASEPATH() + strDataPath;
		// mkdir creates only the last level, so BASEPATH must already exist.
		File fileDir = new File(newPath);
		fileDir.mkdir();
		// Picture subfolder, where updateImageOneData writes the per-picture info files.
		File fileImageDir = new File(newPath + File.separator +pDataSystem.getIMAGEPATH());
		// Result not checked.
		fileImageDir.mkdir();
		// チェックリスト写真フォルダ
		File fileObserveDir = new File(newPath + File.separator +pDataSystem.getOBSERVEPATH());
		// Checklist picture subfolder; result not checked.
		fileObserveDir.mkdir();
		
		// The trailing separator matters because every update method appends file names directly
		// to DATA_PATH. The share key set next equals the folder name, which the readers use to
		// decrypt, and the schedule file is then written once so the folder starts with one.
		pDataInfo.setDATA_PATH(newPath + File.separator);
		// 共通鍵をセット
		pDataInfo.setSHARE_KEY(strDataPath);
		// 工程表ファイルを作成
		updateScheduleData(pDataSystem, pDataInfo);
		
		// ログファイルの移動
		String srclog = pDataSystem.getLogWorkPath() + File.separator + pDataInfo.getLOGFILE_NAME();
		// DATA_PATH already ends with a separator, so another one is added before the log name.
		String destlog = pDataInfo.getDATA_PATH()  + File.separator + pDataInfo.getLOGFILE_NAME();
		// The log file is moved only if it exists in the work path.
		File filelog = new File(srclog);
		if(filelog.exists()){
			try {
				// A failed move is printed and logged but does not stop folder creation.
				FileAccess.moveFile(srclog, destlog);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Logged with level "1".
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
											  "makeBukkenDir",
											  "ログファイル移動エラー:" + ex.getMessage(),
											  null,
											  "1",
											  pDataInfo,
											  pDataSystem);
			}
		}
		
		// Writes the record's summary from getDataInfoLog as the log detail.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				  "makeBukkenDir",
				  "物件情報:",
				  pDataInfo.getDataInfoLog(),
				  "0",
				  pDataInfo,
				  pDataSystem);
		
		// End entry of folder creation.
		LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
				  "makeBukkenDir",
				  "物件フォルダ作成処理 終了",
				  null,
				  "0",
				  pDataInfo,
				  pDataSystem);
	
		// Returns the same object passed in, now carrying UNIQUE_ID, USERID, DATA_PATH and
		// SHARE_KEY.
		return pDataInfo;
	}
	 
	/**************************************************************************
	 * 撮影情報ファイル名フォーマット
	 * @param pName ファイル名
	 * @param pNo 通し番号
	 */
	 public static String formatImageName(String pName, int pNo) {
		 // Returned unchanged if a later step throws, e.g. when pName is null.
		 String strResult = pName;
		 try {
			 // indexOf > 0 means a '#' only at position 0 is not a placeholder; such names take
			 // the append branch.
			 if(pName.indexOf("#") > 0) {
				 // 3桁指定(###)
				 if(pName.indexOf("###") > 0) {
					 // "%1$03d" pads to at least three digits, e.g. 7 becomes "007", and 1234
					 // stays "1234".
					 String strNo = String.format("%1$03d", pNo);
					 // e.g. "IMG###" with 7 becomes "IMG007". The checks below test pName, not
					 // strResult, so they still match, but their replacements find no '#' left.
					 strResult = strResult.replace("###", strNo);
				 }
				 // 2桁指定(##)
				 if(pName.indexOf("##") > 0) {
					 // e.g. "IMG##" with 5 becomes "IMG05".
					 String strNo = String.format("%1$02d", pNo);
					 strResult = strResult.replace("##", strNo);
				 }
				 // A single '#' takes the plain number, e.g. "IMG#" with 12 becomes "IMG12".
				 if(pName.indexOf("#") > 0) {
					 // Unpadded decimal.
					 String strNo = Integer.toString(pNo);
					 strResult = strResult.replace("#", strNo);
				 }
			 } else {
					// No placeholder: the number is appended, e.g. "IMG" with 3 becomes "IMG3".
					strResult = strResult + String.valueOf(pNo);
			 }
		 }catch(Exception ex) {
			 
		 }
		 // The formatted name, or pName as given when formatting threw.
		 return strResult;
	 }
	 
	/**************************************************************************
	 * 撮影情報ファイル名フォーマット
	 * @param pName ファイル名
	 * @param pNo 通し番号
	 */
	 public static String formatImageName2(String pName, int pNo) {
		 // Returned as is when an exception occurs.
		 String strResult = pName;
		 try {
			 // Same placeholder rules as formatImageName, including the index-0 rule.
			 if(pName.indexOf("#") > 0) {
				 // 3桁指定(###)
				 if(pName.indexOf("###") > 0) {
					 String strNo = String.format("%1$03d", pNo);
					 strResult = strResult.replace("###", strNo);
				 }
				 // 2桁指定(##)
				 if(pName.indexOf("##") > 0) {
					 String strNo = String.format("%1$02d", pNo);
					 strResult = strResult.replace("##", strNo);
				 }
				 if(pName.indexOf("#") > 0) {
					 String strNo = Integer.toString(pNo);
					 strResult = strResult.replace("#", strNo);
				 }
			 } else {
				 // Differs from formatImageName only here: without a placeholder the name is left
				 // unchanged, e.g. "IMG" with 3 stays "IMG".
				 strResult = pName;
			 }
		 }catch(Exception ex) {
			 
		 }
		 // The formatted name, or pName unchanged.
		 return strResult;
	 }
	 
	 /****************************************************************************************
	 * 	チェックリスト情報更新処理
	 * 	
	 *  引数
	 *  	@param 	DataSystem 	システム情報クラス
	 *  			DataInfo 	物件情報クラス
	 *  			DataObserve チェックリスト情報データ
	 *  			pBackUpFlg 	バックアップフラグ（true→する）
	 *   @return 	int			1:処理成功　-1:処理失敗
	 ****************************************************************************************/
	 public  int	 updateObserveData(DataSystem pDataSystem, DataInfo pDataInfo, DataObserve pDataObserve, boolean pBackUpFlg){
		// Delegates without an ".EXCEPTION" copy.
		return updateObserveData(pDataSystem, pDataInfo, pDataObserve, pBackUpFlg, false);
	 }
	 
	 /****************************************************************************************
	 * 	チェックリスト情報更新処理
	 * 	
	 *  引数
	 *  	@param 	DataSystem 	システム情報クラス
	 *  			DataInfo 	物件情報クラス
	 *  			DataObserve チェックリスト情報データ
	 *  			pBackUpFlg 	バックアップフラグ（true→する）
	 *  			pRecoveryFlg 	例外時退避フラグ（true→する）
	 *   @return 	int			1:処理成功　-1:処理失敗
	 ****************************************************************************************/
	 public  int	 updateObserveData(DataSystem pDataSystem, DataInfo pDataInfo, DataObserve pDataObserve, boolean pBackUpFlg, boolean pRecoveryFlg){
		
		// Becomes 1 only when both the checklist and the info file are saved.
		int rtnResult    = -1;
		// Closed again in finally if writing fails.
		OutputStreamWriter osw = null;
		// Deleted in finally; a failed delete returns early.
		String orgFile = null;
		
		try {
			// Start entry for the checklist save.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 保存処理 開始",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// 出力ファイル(未暗号化)
			orgFile = pDataInfo.getDATA_PATH() + pDataSystem.getOBSERVEDATFILE() + ".org";
			// 保存ファイル
			String outFile = pDataInfo.getDATA_PATH() + pDataSystem.getOBSERVEDATFILE();
			// 暗号化前にバックアップ
			if(pBackUpFlg) {
				// Copies the current encrypted checklist to ".BACK" so getObserveData can restore
				// it.
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					if(size > 0) {
						// バックアップファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".BACK");
					}
				}
			}
			// 暗号化前に退避
			if(pRecoveryFlg) {
				// The ".EXCEPTION" copy is independent of the ".BACK" copy.
				File fileBack = new File(outFile);
				if(fileBack.exists()) 
				{
					int size;
					InputStream iosc = new FileInputStream(outFile);
					size = iosc.available();
					iosc.close();
					if(size > 0) {
						// 退避ファイルにコピー
						FileAccess.copyFile(outFile, outFile + ".EXCEPTION");
					}
				}
			}
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) xml出力処理 開始:" + orgFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// false truncates any leftover plain file.
			FileOutputStream fos = new FileOutputStream(orgFile, false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			// Same header and root as the other files.
			osw.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
			osw.write("<GWEBDATA>\n");
			// XML文字列を設定
			osw.write(pDataObserve.toXmlString());
			// Closes the root after the single checklist record.
			osw.write("</GWEBDATA>\n");
			osw.flush();
			// Closed before encryption reads it.
			osw.close();
			// Logged before encryption.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 暗号化処理 開始:" + outFile,
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// Encrypts with the record's key; the reader uses the folder name.
			mCrypt.setShareKey(pDataInfo.getSHARE_KEY());	
			File file = new File(outFile);
			if(file.exists()) {
				file.delete();
			}
			// Replaces the deleted target.
			mCrypt.EncryptFile(orgFile, outFile);
			// The checklist status is mirrored into the info record before that file is saved.
			pDataInfo.setSTATUS_CHECKLIST(pDataObserve.getSTATUS());
			// Flag 1 moves DATE_END, and backup true copies the info file to ".BACK".
			int rtn = updateInfoData(pDataSystem, pDataInfo, 1, true);
			if(rtn < 0) {		
				rtnResult    = -1;	
			} else {
				rtnResult    = 1;
			}
		} catch (Exception e) {
			// Logged, then rethrown.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 保存エラー:" + e.getMessage(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 保存エラー 詳細:" + sw.toString(),
					  null,
					  "1",
					  pDataInfo,
					  pDataSystem);
			// Propagates unless the finally block returns early.
			throw new RuntimeException(e);
			
		} finally {
			// Closes the writer if writing failed part-way.
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if(orgFile != null) {
				// A failed delete returns from finally, discarding any pending exception.
				File file = new File(orgFile);
				boolean blnDeleted;
				blnDeleted = file.delete();
				// 削除できなかった場合は終了ログを出さずに戻る
				if(!blnDeleted) {
					// Returns without the end log entry.
					return rtnResult;
				}
			}
			// End entry only after the plain file is deleted.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "updateObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 保存処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		}
		
		// 1 when both files were saved.
		return rtnResult;
	}
	 
	/****************************************************************************************
	 * 
	 * 	チェックリスト情報取得処理
	 * 
	 *   @param DataSystem   システム情報クラス
	 *   @param DataInfo     物件情報クラス
	 *   @param String       物件ディレクトリ
	 *   @return DataObserve チェックリスト情報レコード
	 ****************************************************************************************/
	 public DataObserve getObserveData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {
		// Stays null until a parse succeeds; successful reads return from inside try.
		DataObserve rdata = null;
		
		File tempFile = null;
		 File dataDir = null;
		String orgFile = null;
		String crpFile = null;
		// Set on a size, decrypt-output or parse failure of the main file.
		boolean bBackRestore = false;
		String orgFileB = null;
		InputStream iosc;
		try {
			// Start entry; the end entry is written from finally.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 読み込み処理 開始",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
			// Its name is the decryption key, as in getImageData.
			dataDir = new File(pDataPath);
			// 出力ファイル(未暗号化)
			orgFile = pDataPath + pDataSystem.getOBSERVEDATFILE()  + ".org";
			// 入力ファイル(暗号化) 
			crpFile = pDataPath + pDataSystem.getOBSERVEDATFILE();
			// Reset before the inner try.
			bBackRestore = false;
			// 入力ストリーム
			InputStream ios;
			// OBSERVE.DAT読み込み(未存在時は例外となりバックアップから読み込む)
			try {
				// A missing file throws here and leads to the backup branch through the inner
				// catch.
				iosc = new FileInputStream(crpFile);
				int size = iosc.available();
				iosc.close();
				// Zero bytes selects the backup.
				if(size > 0) {
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getObserveData",
							  "チェックリスト情報ファイル(OBSERVE.DAT) 複合化処理 開始:" + crpFile,
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
					// XML読み込み
					bBackRestore = false;
					// Folder name as key.
					mCrypt.setShareKey(dataDir.getName());
					// Decrypts into the ".org" path.
					mCrypt.DecryptFile(crpFile, orgFile);
					// 複号化出来ているかチェック失敗ならバックアップから読み込む。
					tempFile = new File(orgFile);
					// Missing decrypt output sends control to the backup.
					if(tempFile.exists()) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getObserveData",
								  "チェックリスト情報ファイル(OBSERVE.DAT) xml読み込み処理 開始:" + orgFile,
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// DataObserveHandler collects the checklist records; only the first is
						// used.
						DataObserveHandler handler = new DataObserveHandler();
						// 入力ストリームを取得する
						ios = new FileInputStream(orgFile);
						try {
							// Closed in finally before the plain file is deleted.
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// An empty result makes get(0) throw, which the inner catch turns into a
						// backup attempt.
						rdata = handler.getMessages().get(0);
						// The finally block still deletes the plain file and logs the end.
						return rdata;
					} else {
						// Decryption produced no file.
						bBackRestore = true;
					}
				} else {
					// The main file is empty.
					bBackRestore = true;
				}
			} catch(Exception ex) {
				// Logged as an error but not rethrown, so the backup is tried.
				bBackRestore = true;
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getObserveData",
						  "チェックリスト情報ファイル(OBSERVE.DAT) 読み込みエラー:" + ex.getMessage(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				pw.flush();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getObserveData",
						  "チェックリスト情報ファイル(OBSERVE.DAT) 読み込みエラー詳細:" + sw.toString(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
			}
			// Reached only when the main read did not return.
			if(bBackRestore) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getObserveData",
						  "チェックリスト情報ファイル(OBSERVE.DAT) バックアップから復元",
						  null,
						  "0",
						  pDataInfo,
						  pDataSystem);
				// バックアップからの復旧を試みる。
				// 入力ファイル(暗号化)
				crpFile = pDataPath + pDataSystem.getOBSERVEDATFILE() + ".BACK";
				// 出力ファイル
				orgFileB = pDataPath + pDataSystem.getOBSERVEDATFILE()  + ".BACK" + ".org";
				// A missing backup is logged, and the method then returns an empty DataObserve.
				tempFile = new File(crpFile);
				if(tempFile.exists())
				{
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getObserveData",
							  "チェックリスト情報ファイル(OBSERVE.DAT) 複合化処理 開始:" + crpFile,
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
					// XML読み込み
					mCrypt.setShareKey(dataDir.getName());
					// Failures from here on reach the outer catch and are rethrown.
					mCrypt.DecryptFile(crpFile, orgFileB);
					// 存在チェック
					tempFile = new File(orgFileB);
					// Parse only if decryption produced a file.
					if(tempFile.exists()) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getObserveData",
								  "チェックリスト情報ファイル(OBSERVE.DAT) xml読み込み処理 開始:" + orgFile,
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
						// SAXParserFactoryを取得
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SAX Parserを取得
						SAXParser parser = factory.newSAXParser();
						// Same handler, so the backup must have the same layout.
						DataObserveHandler handler = new DataObserveHandler();
						// 入力ストリームを取得する
						ios = new FileInputStream(orgFileB);
						try {
							parser.parse(ios, handler);
						} finally {
							// ストリームを閉じる
							ios.close();
						}
						// 暗号化して保存する。
						DataEdit dataEdit = new DataEdit();
						// Rebuilding the checklist also runs updateInfoData with flag 1, so even a
						// read that restores from backup updates STATUS_CHECKLIST and DATE_END in
						// the info file.
						dataEdit.updateObserveData(pDataSystem, pDataInfo, handler.getMessages().get(0), false);
						// Returns the same record object that was written back.
						rdata = handler.getMessages().get(0);
						// The finally block removes both plain copies.
						return rdata;
					} else {
						// Reached when decrypting the backup produced no plain file.
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
								  "getObserveData",
								  "チェックリスト情報ファイル(OBSERVE.DAT) バックアップファイルが存在しません",
								  null,
								  "0",
								  pDataInfo,
								  pDataSystem);
					}
				} else {
					// No ".BACK" file exists.
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
							  "getObserveData",
							  "チェックリスト情報ファイル(OBSERVE.DAT) バックアップファイルが存在しません",
							  null,
							  "0",
							  pDataInfo,
							  pDataSystem);
				}
			} 
			// 読み込めなかった場合は空のデータを返す
			rdata = new DataObserve();
		 } catch (Exception e) {
				// Only the message is logged here, without the stack trace, before rethrowing.
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
						  "getObserveData",
						  "チェックリスト情報ファイル(OBSERVE.DAT) 読み込みエラー:" + e.getMessage(),
						  null,
						  "1",
						  pDataInfo,
						  pDataSystem);
				// Callers see RuntimeException, never null.
				throw new RuntimeException(e);
		 } finally {
			// 未暗号化ファイル削除
			if(orgFile != null) {
				// Removes plain copies on every exit path.
				tempFile = new File(orgFile);
				tempFile.delete();
			}
			// Set only if the backup branch ran.
			if(orgFileB != null) {
				tempFile = new File(orgFileB);
				tempFile.delete();
			}
			// End entry, even when an exception is propagating.
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()),
					  "getObserveData",
					  "チェックリスト情報ファイル(OBSERVE.DAT) 読み込み処理 終了",
					  null,
					  "0",
					  pDataInfo,
					  pDataSystem);
		 }
		
		// An empty DataObserve means neither file could be read.
		return rdata;
	}
	 
		/**
		 * UUID（version3）の作成して取得する
		 * 
		 * @param pContext androidシステムのコンテキスト
		 * @return UUID文字列
		 */
		public String getVer3UUID(Context pContext) {
			// Collects the name bytes that the UUID is derived from.
			StringBuilder id = new StringBuilder();
			
			// 現在時刻をミリ秒で付加
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// A millisecond timestamp comes first, so repeated calls on one device differ unless
			// they fall in the same millisecond.
			id.append(sdf.format( new Date()));
			// デバイスIDを付加
			TelephonyManager tm = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the Android phone-state permission; StringBuilder appends a null
			// result as the text "null".
			id.append(tm.getDeviceId());
			// 電話番号を付加
			String str_phoneNum = tm.getLine1Number();
			// The phone number is optional and is skipped when null.
			if (str_phoneNum != null) {
				id.append(str_phoneNum);
			}

			// nameUUIDFromBytes builds a version 3 (MD5-based) UUID; getBytes uses the platform
			// default charset.
			UUID uniqueid = UUID.nameUUIDFromBytes(id.toString().getBytes());
			// Standard hyphenated form, as in the random UUID branch of makeBukkenDir.
			String uuid = uniqueid.toString();
			// Stored by makeBukkenDir as UNIQUE_ID.
			return uuid;

		}


}
