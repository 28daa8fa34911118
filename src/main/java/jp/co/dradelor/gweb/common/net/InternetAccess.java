/*
 * Every public call goes through request. request adds tel and ver, then sends either a GET with
 * the parameters in the query string or a multipart POST with them as form fields plus the file.
 * It stores the response body and attachment name in fields. Each public method then reads that
 * stored state, converts it to its own return convention and sets mDownResultCode, which
 * getDownResultCode exposes. The response lives in fields, so every new call overwrites the
 * previous result.
 */
package jp.co.dradelor.gweb.common.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * サーバー通信処理
 * 接続先URL・ユーザー・パスワードはシステム情報から取得し、Basic認証で接続する。
 * 全要求に端末ID（tel）とバージョン（ver）を付加する。
 * ダウンロードはGET（url?mode=...）、アップロードはmultipart/form-data（ファイルパート名：file）。
 * ファイル応答は Content-Disposition: attachment; filename=... を持ち、それ以外は短いテキスト応答。
 */
public class InternetAccess {

	/** 作業フォルダ名（送信作業フォルダと同じ階層） */
	private static final String WORK_FOLDER_NAME = "Internet";

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 120000;

	/** 結果コード：通信失敗 */
	private static final int RESULT_CONNECT_ERROR = -1;
	/** 結果コード：データなし */
	private static final int RESULT_NO_DATA = -2;
	/** 結果コード：HTTPエラー */
	private static final int RESULT_HTTP_ERROR = -3;
	/** 結果コード：ファイル返却ありアップロード（チェックエラーあり） */
	private static final int RESULT_UPLOAD_WITH_FILE = 9;

	private DataSystem mDataSystem = null;
	private String mWorkFolder = "";
	private int mDownResultCode = 0;

	/** 最後の応答：ファイル名（ファイル応答でない場合はnull） */
	private String mRespFileName = null;
	/** 最後の応答：本文 */
	private byte[] mRespBody = null;

	/**
	 * コンストラクタ（作業フォルダなし）
	 * @param pDataSystem システム情報
	 */
	public InternetAccess(DataSystem pDataSystem) {
		this(pDataSystem, false);
	}

	/**
	 * コンストラクタ
	 * @param pDataSystem システム情報
	 * @param pUseWorkFolder true：作業フォルダ（<Work>/Internet/）を使用する
	 */
	public InternetAccess(DataSystem pDataSystem, boolean pUseWorkFolder) {
		mDataSystem = pDataSystem;
		if (pUseWorkFolder) {
			// The Internet folder sits beside the send work folder: the parent of that path, then
			// "Internet", then a separator. mkdirs creates it when missing.
			mWorkFolder = new File(pDataSystem.getSendWorkPath()).getParent() + File.separator + WORK_FOLDER_NAME + File.separator;
			new File(mWorkFolder).mkdirs();
		}
	}

	/**
	 * 作業フォルダ取得
	 * @return 作業フォルダ（区切り文字で終わる）、作業フォルダなしの場合は""
	 */
	public String getWorkFolder() {
		return mWorkFolder;
	}

	/**
	 * 直前の通信の結果コード取得
	 * @return ダウンロード：0 成功、-1 通信エラー、-2 データなし、-3 HTTPエラー
	 *  アップロード（ファイル返却あり）：1以上 成功（9：返却ファイルあり）、0以下 失敗
	 */
	public int getDownResultCode() {
		return mDownResultCode;
	}

	/**
	 * データダウンロード
	 * @param pFileName 保存ファイル名（""：サーバー指定の名前、null：常に本文を文字列で返す）
	 * @param pPara パラメータ
	 * @return 保存したファイルのパス、またはテキスト応答、失敗時はnull
	 */
	public String downloadData(String pFileName, HashMap<String, String> pPara) {
		// Any non-zero code, including an empty response (-2), returns null.
		mDownResultCode = request(pPara, null);
		if (mDownResultCode != 0) {
			return null;
		}
		try {
			// A null name, or a response without an attachment name, returns the body as trimmed
			// UTF-8 text. Otherwise "" means the server's name is used.
			if (pFileName == null || mRespFileName == null) {
				return new String(mRespBody, "UTF-8").trim();
			}
			return saveFile(pFileName.equals("") ? mRespFileName : pFileName);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while saving is recorded as a connection error.
			mDownResultCode = RESULT_CONNECT_ERROR;
			return null;
		}
	}

	/**
	 * データダウンロード（報告書用）
	 * @param pFileName 保存ファイル名（""：サーバー指定の名前）
	 * @param pPara パラメータ
	 * @return "1:"+保存パス、テキスト応答はそのまま、HTTPエラー等は"7"、通信失敗は"8"
	 */
	public String downloadData2(String pFileName, HashMap<String, String> pPara) {
		mDownResultCode = request(pPara, null);
		// Only -1 gives "8". Both -2 (empty response) and -3 (HTTP error) give "7".
		if (mDownResultCode == RESULT_CONNECT_ERROR) {
			return "8";
		} else if (mDownResultCode != 0) {
			return "7";
		}
		try {
			if (mRespFileName == null) {
				return new String(mRespBody, "UTF-8").trim();
			}
			// Here null is treated like "" and falls back to the server's file name.
			return "1:" + saveFile((pFileName == null || pFileName.equals("")) ? mRespFileName : pFileName);
		} catch (Exception e) {
			e.printStackTrace();
			return "7";
		}
	}

	/**
	 * サーバーへの指示送信
	 * @param pPara パラメータ
	 * @return 応答テキスト（"0"または""：受付）、失敗時はエラー内容
	 */
	public String orderServer(HashMap<String, String> pPara) {
		mDownResultCode = request(pPara, null);
		if (mDownResultCode == RESULT_CONNECT_ERROR) {
			return "通信エラー";
		} else if (mDownResultCode == RESULT_HTTP_ERROR) {
			return "HTTPエラー";
		} else if (mDownResultCode == RESULT_NO_DATA) {
			return "";
		}
		try {
			return new String(mRespBody, "UTF-8").trim();
		} catch (Exception e) {
			return "通信エラー";
		}
	}

	/**
	 * ファイルアップロード
	 * @param pZipPath 送信ファイル
	 * @param pPara パラメータ
	 * @param pFlg マルチパート送信（常にtrue）
	 * @return 応答テキスト（"0"：成功）、失敗時はnull
	 */
	public String uploadFile(String pZipPath, HashMap<String, String> pPara, boolean pFlg) {
		mDownResultCode = request(pPara, pZipPath);
		if (mDownResultCode != 0) {
			return null;
		}
		try {
			return new String(mRespBody, "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * ファイルアップロード（応答ファイル受信あり）
	 * @param pZipPath 送信ファイル
	 * @param pDownloadName 応答ファイルの保存名
	 * @param pPara パラメータ
	 * @param pFlg マルチパート送信（常にtrue）
	 * @return 応答ファイルの保存パス、ファイル応答がない場合は"0"
	 */
	public String uploadDownloadFile(String pZipPath, String pDownloadName, HashMap<String, String> pPara, boolean pFlg) {
		int ret = request(pPara, pZipPath);
		if (ret != 0) {
			// An empty response counts as success with no returned file (code 0). Connection and
			// HTTP errors keep their negative codes.
			mDownResultCode = (ret == RESULT_NO_DATA) ? 0 : ret;
			return "0";
		}
		try {
			if (mRespFileName != null) {
				String path = saveFile(pDownloadName);
				mDownResultCode = RESULT_UPLOAD_WITH_FILE;
				return path;
			}
			// Without a file, the trimmed body is read as the result code; for example, a body of
			// "3\n" sets 3. Non-numeric text throws and the code becomes 0.
			mDownResultCode = Integer.parseInt(new String(mRespBody, "UTF-8").trim());
		} catch (Exception e) {
			mDownResultCode = 0;
		}
		return "0";
	}

	/**
	 * 応答本文を作業フォルダへ保存
	 * @param pName 保存ファイル名
	 * @return 保存パス
	 */
	private String saveFile(String pName) throws Exception {
		// Uses the Internet folder when one was set up, otherwise the send work path. The name is
		// appended directly, with no separator added.
		String folder = mWorkFolder.equals("") ? mDataSystem.getSendWorkPath() : mWorkFolder;
		new File(folder).mkdirs();
		// Only the last path component of the name is kept, so a server name such as "a/b.zip" is
		// saved as "b.zip" inside the folder.
		File out = new File(folder + new File(pName).getName());
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(mRespBody);
		} finally {
			fos.close();
		}
		return out.getAbsolutePath();
	}

	/**
	 * HTTP通信
	 * @param pPara パラメータ
	 * @param pUploadPath 送信ファイル（nullの場合はGET）
	 * @return 0 成功、-1 通信エラー、-2 空応答、-3 HTTPエラー
	 */
	private int request(HashMap<String, String> pPara, String pUploadPath) {
		// Cleared first, so callers never read a previous response after this request fails.
		mRespFileName = null;
		mRespBody = null;

		// The caller's entries are copied into a LinkedHashMap in its iteration order. tel and ver
		// are then put and replace any caller values under those keys.
		Map<String, String> para = new LinkedHashMap<String, String>();
		if (pPara != null) {
			para.putAll(pPara);
		}
		para.put("tel", mDataSystem.getPhoneNumber());
		para.put("ver", mDataSystem.getAssemblyVersion());

		HttpURLConnection con = null;
		try {
			String url = mDataSystem.getServerURL();
			if (pUploadPath == null) {
				// Joins with "&" when the configured URL already has a query string, otherwise
				// with "?".
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + encode(para);
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setUseCaches(false);
			String auth = mDataSystem.getServerUser() + ":" + mDataSystem.getServerPassword();
			// NO_WRAP keeps the Base64 credentials on one line, since a line break would break the
			// header.
			con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));

			if (pUploadPath == null) {
				con.setRequestMethod("GET");
			} else {
				writeMultipart(con, para, new File(pUploadPath));
			}

			// Any status other than 200 is treated as an HTTP error, and the body is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return RESULT_HTTP_ERROR;
			}

			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > 0) {
					bos.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			mRespBody = bos.toByteArray();
			// The attachment name is read before the empty check, but an empty body still returns
			// -2.
			mRespFileName = getAttachmentName(con.getHeaderField("Content-Disposition"));

			if (mRespBody.length == 0) {
				return RESULT_NO_DATA;
			}
			return 0;

		} catch (Exception e) {
			// Any exception, including connect or read timeouts and failures inside
			// writeMultipart, becomes -1.
			e.printStackTrace();
			return RESULT_CONNECT_ERROR;
		} finally {
			if (con != null) {
				// The connection is disconnected on every path, including early returns.
				con.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data 送信
	 */
	private void writeMultipart(HttpURLConnection pCon, Map<String, String> pPara, File pFile) throws Exception {
		// The boundary is built from a random UUID, so the delimiter changes on every upload.
		String boundary = "----GWeb" + UUID.randomUUID().toString().replace("-", "");
		pCon.setRequestMethod("POST");
		pCon.setDoOutput(true);
		// Chunked streaming sends the body as it is written instead of buffering the whole file
		// first.
		pCon.setChunkedStreamingMode(8192);
		pCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(pCon.getOutputStream());
		try {
			for (Map.Entry<String, String> entry : pPara.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				// Header lines go through writeBytes, one byte per char. The parameter value and
				// the file name are written as UTF-8 bytes.
				out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"");
			out.write(pFile.getName().getBytes("UTF-8"));
			out.writeBytes("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(pFile);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			// The closing delimiter ends with "--", which marks the end of the multipart body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * パラメータのURLエンコード（UTF-8）
	 */
	private static String encode(Map<String, String> pPara) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : pPara.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			// Null values are sent as empty strings, e.g. {mode=null} becomes "mode=".
			sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Content-Disposition からファイル名を取得（attachment以外はnull）
	 * ファイル名はUTF-8でURLエンコードされている。
	 */
	private static String getAttachmentName(String pDisposition) throws Exception {
		// The check ignores case. Any other disposition returns null, so the caller treats the
		// body as text.
		if (pDisposition == null || !pDisposition.toLowerCase().startsWith("attachment")) {
			return null;
		}
		// Takes the filename value with or without quotes, up to a quote or semicolon. For
		// example, attachment; filename="data%20list.zip" yields "data list.zip" after URL
		// decoding.
		Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]*)\"?").matcher(pDisposition);
		if (!m.find() || m.group(1).trim().equals("")) {
			return null;
		}
		return URLDecoder.decode(m.group(1).trim(), "UTF-8");
	}
}
