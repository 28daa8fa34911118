/*
 * STAND-IN for host behaviour: the device's storage documents provider (SD card, USB) that answers the system
 * pickers' document and tree URIs. Tests serve a folder through it and hand the pickers' results to the app.
 */
package stubs.documents;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

/**
 * 端末の記憶域（SD カード・USB）のドキュメントプロバイダの代わり: テストのフォルダを、システムの選択画面が返す
 * ドキュメント（/document/ID）とツリー（/tree/ID/document/ID[/children]）の URI で見せる。
 * ドキュメント ID は "root/下位/ファイル" のようなパス。Robolectric の ContentResolver は DocumentsProvider の
 * 問い合わせの形を通さないので、その URI の形をそのまま答える ContentProvider にしている。
 */
public class FolderDocumentsProvider extends ContentProvider {

	public static final String AUTHORITY = "jp.co.dradelor.gweb.test.documents";

	private static File sRoot;

	private static final String[] COLUMNS = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS };

	/** pRoot をドキュメント "root" として公開する */
	public static void serve(File pRoot) {
		sRoot = pRoot;
		Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
	}

	/** ACTION_OPEN_DOCUMENT の結果: 1 ファイルのドキュメント URI */
	public static Intent pickedFile(String pPath) {
		return new Intent().setData(DocumentsContract.buildDocumentUri(AUTHORITY, "root/" + pPath));
	}

	/** ACTION_OPEN_DOCUMENT_TREE の結果: フォルダのツリー URI */
	public static Intent pickedTree(String pPath) {
		return new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root/" + pPath));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pSortOrder) {
		MatrixCursor c = new MatrixCursor(pProjection == null ? COLUMNS : pProjection);
		List<String> seg = pUri.getPathSegments();
		String id = seg.get(seg.size() - 1).equals("children") ? seg.get(seg.size() - 2) : seg.get(seg.size() - 1);
		File file = file(id);
		if (!seg.get(seg.size() - 1).equals("children")) {
			if (file.exists()) {
				addRow(c, id, file);
			}
		} else if (file.listFiles() != null) {
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				addRow(c, id + "/" + child.getName(), child);
			}
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri pUri, String pMode) throws FileNotFoundException {
		// Always read-only, ignoring pMode, unlike the device's provider, which honours the
		// requested mode such as "rw".
		return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(pUri)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static File file(String pDocumentId) {
		return new File(sRoot, pDocumentId.substring("root".length()));
	}

	private static void addRow(MatrixCursor pCursor, String pId, File pFile) {
		// Every file gets application/octet-stream and flags 0; the device's provider takes the
		// MIME type from the extension and sets flags such as FLAG_SUPPORTS_WRITE.
		Object[] values = { pId, pFile.getName(), pFile.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream",
				pFile.lastModified(), pFile.length(), 0 };
		MatrixCursor.RowBuilder row = pCursor.newRow();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.add(COLUMNS[i], values[i]);
		}
	}

	@Override
	public String getType(Uri pUri) {
		// Null even for documents, unlike DocumentsProvider, which returns the document's MIME
		// type.
		return null;
	}

	@Override
	public Uri insert(Uri pUri, ContentValues pValues) {
		return null;
	}

	@Override
	public int delete(Uri pUri, String pSelection, String[] pArgs) {
		return 0;
	}

	@Override
	public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) {
		return 0;
	}
}
