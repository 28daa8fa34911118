/*
 * Uploads error data through InternetAccess.uploadFile, treating a returned "0" as success.
 * SendDataCrash zips a broken case folder into the crash folder and uploads it, using the folder
 * name as its key. SendData uploads each file in the error folder and deletes it once sent. Each
 * upload carries a mode and the MD5 hash of the file.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * エラーデータ送信処理
 */
public class ErrorData {

	/**
	 * 破損データ送信
	 * @param pDataSystem システム情報
	 * @param pDataPath 破損した案件フォルダ
	 * @return 0 ：送信成功 / -1：送信失敗
	 */
	public int SendDataCrash(DataSystem pDataSystem, String pDataPath) {
		return SendDataCrash(new InternetAccess(pDataSystem, false), pDataSystem, pDataPath);
	}

	/**
	 * 破損データ送信
	 * 案件フォルダを <Crash>/<フォルダ名>.zip に圧縮して送信（mode:ucrash）する。
	 * 送信済みの印としてzipは送信成功時のみ残す。
	 * @param pInternetAccess 通信クラス
	 * @param pDataSystem システム情報
	 * @param pDataPath 破損した案件フォルダ
	 * @return 0 ：送信成功 / -1：送信失敗
	 */
	public int SendDataCrash(InternetAccess pInternetAccess, DataSystem pDataSystem, String pDataPath) {

		File dataDir = new File(pDataPath);
		// The folder name is appended directly to the crash path string, so the zip for /x/A is
		// named A.zip under that path.
		String zipPath = pDataSystem.getCRASHPATH() + dataDir.getName() + ".zip";
		boolean sendFlg = false;

		try {
			new File(pDataSystem.getCRASHPATH()).mkdirs();
			// 案件フォルダ圧縮
			ZipUtil.ZipFolder(dataDir.getPath() + File.separator, zipPath, false);

			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", "ucrash");
			paraMap.put("hash", ComputeHash.ComputeFileHashMD5(zipPath));
			paraMap.put("dkey", dataDir.getName());

			// Any result other than "0", including null, counts as failure.
			sendFlg = "0".equals(pInternetAccess.uploadFile(zipPath, paraMap, true));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!sendFlg) {
				// 未送信のzipは残さない（残すと送信済み扱いになる）
				new File(zipPath).delete();
			}
		}
		return sendFlg ? 0 : -1;
	}

	/**
	 * エラーフォルダ内のファイル送信（mode:uerror）
	 * 送信できたファイルは削除する。
	 * @param pInternetAccess 通信クラス
	 * @param pDataSystem システム情報
	 * @return 送信件数 / -1：送信失敗
	 */
	public int SendData(InternetAccess pInternetAccess, DataSystem pDataSystem) {

		int sendCnt = 0;

		try {
			File[] files = new File(pDataSystem.getERRORPATH()).listFiles();
			if (files == null) {
				return 0;
			}
			for (File file : files) {
				// Subfolders are skipped; only plain files are sent.
				if (!file.isFile()) {
					continue;
				}
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("mode", "uerror");
				paraMap.put("hash", ComputeHash.ComputeFileHashMD5(file.getPath()));

				if (!"0".equals(pInternetAccess.uploadFile(file.getPath(), paraMap, true))) {
					// The first failed upload ends the loop with -1. Files sent before it have
					// already been deleted and stay gone.
					return -1;
				}
				// A file is deleted only after its upload returned "0".
				file.delete();
				sendCnt++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return sendCnt;
	}
}
