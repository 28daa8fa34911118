/*
 * Edits Exif tags of JPEG files with Apache Commons Imaging and passes the result to a native
 * library that writes and checks a hash. pictureEmbedInfo runs the two steps in order: writeExif
 * writes a tagged copy beside the source, then writeHash replaces the source by way of the native
 * call and verifies it. The static copyExif and removeExif helpers each go through a "_temp.jpg"
 * file next to the target, because every rewrite reads a whole file while writing to a separate
 * stream. Imaging and I/O failures are printed and swallowed, so callers learn of trouble only
 * through writeHash's return code.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class EmbedInfo {
	static {
        try {
            System.loadLibrary("EmbedInfo");
        }
        catch (UnsatisfiedLinkError e) {
            System.err.println("Native code library failed to load.\n" + e);
            System.exit(1);
        }
    }
	
	/**
	 * Returns writeHash's code: 0 when the hash was written and verified, 111 when verification
	 * failed, 666 when the native write failed. writeExif does not report its own failures.
	 */
	public int pictureEmbedInfo(String pSrcPath
			, String pModelName
			, String pAppName
			, String pImageName
			, String pOriginalDate
			){
		
		String tempPath = writeExif(pSrcPath, pModelName, pAppName, pImageName, pOriginalDate);
		return writeHash(tempPath, pSrcPath);
	}
	
	/**
	 * Writes a copy of pSrcPath carrying the given tags to a sibling file and returns that path,
	 * even when reading or writing failed and no file was made; pOriginalDate must not be null.
	 */
	public String writeExif(String pSrcPath
			, String pModelName
			, String pAppName
			, String pImageName
			, String pOriginalDate
			){
		
		File origialFile = new File(pSrcPath);
		//一時ファイルパス
        int idx = pSrcPath.lastIndexOf(".");
        // Cuts at the last dot, so "/data/p.jpg" becomes "/data/p_EXIF.jpg"; a path without a dot
        // makes idx -1 and substring throws.
        String newFilePath = pSrcPath.substring(0,idx) + "_EXIF" + ".jpg";
        
        File newFile = new File(newFilePath);
        
        try {
			// getMetadata gives null for a file without metadata, and the chain below then falls
			// back to an empty TiffOutputSet so the tags can still be added; metadata of another
			// class makes this cast throw ClassCastException, which is not caught here.
			JpegImageMetadata jpegMetadata = (JpegImageMetadata)Imaging.getMetadata(origialFile);
			TiffImageMetadata exif = null;
			if (null != jpegMetadata) {
				exif = jpegMetadata.getExif();
			}

			TiffOutputSet outputSet = null;
			if (null != exif) {
				outputSet = exif.getOutputSet();
			}

			if (null == outputSet) {
				outputSet = new TiffOutputSet();
			}
			
			// Each tag below is removed before it is added so the directory ends with only the new
			// value.
			final TiffOutputDirectory editDirectory = outputSet.getOrCreateExifDirectory();
			//撮影日時
			if(!pOriginalDate.equals("")){
				editDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
				editDirectory.add(
						ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL
						, pOriginalDate
						);
			}
			
			//秒より下の値の精度
			editDirectory.removeField(ExifTagConstants.EXIF_TAG_SUB_SEC_TIME_ORIGINAL);
			// SubSecTimeOriginal and, below, UserComment are overwritten with empty strings
			// whatever the source held.
			editDirectory.add(
					ExifTagConstants.EXIF_TAG_SUB_SEC_TIME_ORIGINAL
					, ""
			);
			
			//画像ファイルの名称
			editDirectory.removeField(TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION);
			editDirectory.add(
					TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION
					, pImageName
					);
			
			//画像入力装置の機種名
			editDirectory.removeField(TiffTagConstants.TIFF_TAG_MODEL);
			editDirectory.add(
					TiffTagConstants.TIFF_TAG_MODEL
					, pModelName
					);
			
			//アプリケーション名
			editDirectory.removeField(TiffTagConstants.TIFF_TAG_SOFTWARE);
			editDirectory.add(
					TiffTagConstants.TIFF_TAG_SOFTWARE
					, pAppName
					);
			
			//フリーコメント
			editDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			editDirectory.add(
					ExifTagConstants.EXIF_TAG_USER_COMMENT
					, ""
					);
			
			OutputStream os = null;
			// The stream is closed and nulled on success so the finally block closes it only when
			// the rewrite threw.
			try {
			    os = new BufferedOutputStream(new FileOutputStream(newFile));
	
			    // Copies the original's image data unchanged into the new file with outputSet as
			    // its Exif; the original file is not modified.
			    new ExifRewriter().updateExifMetadataLossless(origialFile, os, outputSet);
	
			    os.close();
			    os = null;
			} finally {
			    if (null != os)
				os.close();
			}
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return newFilePath;
	}
	
	/**
	 * Replaces the Exif of pDestPath with that of pSrcPath: the destination is stripped into
	 * "<dest>_temp.jpg", rewritten from that temp file with the source's tags, and the temp file
	 * is deleted. A source without Exif leaves the destination with an empty tag set. pDestPath
	 * must contain a dot.
	 */
	public static void copyExif(String pSrcPath
			, String pDestPath
			){
		File srcFile = new File(pSrcPath);
		File destFile = new File(pDestPath);
		
		//コピー先ファイルのExif削除
		//一時ファイルパス
        int idx = pDestPath.lastIndexOf(".");
        String tempFilePath = pDestPath.substring(0,idx) + "_temp" + ".jpg";
        File tempFile = new File(tempFilePath);
        
        try {
	        OutputStream os = null;
		    try {
			    os = new BufferedOutputStream(new FileOutputStream(tempFile));
	
			    new ExifRewriter().removeExifMetadata(destFile, os);
	
			    os.close();
			    os = null;
			} finally {
			    if (null != os)
				os.close();
			}

	        JpegImageMetadata jpegMetadata = (JpegImageMetadata)Imaging.getMetadata(srcFile);
			TiffImageMetadata exif = null;
			if (null != jpegMetadata) {
				exif = jpegMetadata.getExif();
			}
			
			TiffOutputSet outputSet = null;
			if (null != exif) {
				outputSet = exif.getOutputSet();
			}

			if (null == outputSet) {
				outputSet = new TiffOutputSet();
			}
			
			OutputStream updateStream = null;
			try {
				// Opening destFile for output truncates it, which is why its stripped image was
				// saved to tempFile first and is read from there.
				updateStream = new BufferedOutputStream(new FileOutputStream(destFile));
		
				new ExifRewriter().updateExifMetadataLossless(tempFile, updateStream, outputSet);
		
				updateStream.close();
				updateStream = null;
			} finally {
				if (null != updateStream)
					updateStream.close();
			}
			
			// Reached only when nothing above threw, so after a failure the temp file stays beside
			// the destination.
			if(tempFile.exists()){
				tempFile.delete();
			}
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the two-argument copyExif, but also sets ExifImageWidth and ExifImageLength to
	 * pWidth and pLength on the copied tags.
	 */
	public static void copyExif(String pSrcPath
			, String pDestPath
			, int pWidth
			, int pLength
			){
		File srcFile = new File(pSrcPath);
		File destFile = new File(pDestPath);
		
		//コピー先ファイルのExif削除
		//一時ファイルパス
        int idx = pDestPath.lastIndexOf(".");
        String tempFilePath = pDestPath.substring(0,idx) + "_temp" + ".jpg";
        File tempFile = new File(tempFilePath);
        
        try {
	        OutputStream os = null;
		    try {
			    os = new BufferedOutputStream(new FileOutputStream(tempFile));
	
			    new ExifRewriter().removeExifMetadata(destFile, os);
	
			    os.close();
			    os = null;
			} finally {
			    if (null != os)
				os.close();
			}

	        JpegImageMetadata jpegMetadata = (JpegImageMetadata)Imaging.getMetadata(srcFile);
			TiffImageMetadata exif = null;
			if (null != jpegMetadata) {
				exif = jpegMetadata.getExif();
			}
			
			TiffOutputSet outputSet = null;
			if (null != exif) {
				outputSet = exif.getOutputSet();
			}

			if (null == outputSet) {
				outputSet = new TiffOutputSet();
			}
			
			//画像サイズ
	        final TiffOutputDirectory editDirectory = outputSet.getOrCreateExifDirectory();
	        
	        editDirectory.removeField(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH);
	        // The cast to short keeps the low 16 bits, so the stored value matches pWidth only for
	        // 0 to 32767; 40000, for example, is stored as -25536.
	        editDirectory.add(
	        		ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH
	        		, (short)pWidth
	        		);
	        
	        editDirectory.removeField(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH);
	        editDirectory.add(
	        		ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH
	        		, (short)pLength
	        		);

			OutputStream updateStream = null;
			try {
				updateStream = new BufferedOutputStream(new FileOutputStream(destFile));
		
				new ExifRewriter().updateExifMetadataLossless(tempFile, updateStream, outputSet);
		
				updateStream.close();
				updateStream = null;
			} finally {
				if (null != updateStream)
					updateStream.close();
			}
			
			if(tempFile.exists()){
				tempFile.delete();
			}
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Strips all Exif from pSrcPath by writing a copy without it to "<src>_temp.jpg" and renaming
	 * that over the source path.
	 */
	public static void removeExif(String pSrcPath
			){
		File srcFile = new File(pSrcPath);
		
		//ソースのファイルExif削除
		//一時ファイルパス
        int idx = pSrcPath.lastIndexOf(".");
        String tempFilePath = pSrcPath.substring(0,idx) + "_temp" + ".jpg";
        File tempFile = new File(tempFilePath);
        
        try {
	        OutputStream os = null;
		    try {
			    os = new BufferedOutputStream(new FileOutputStream(tempFile));
	
			    new ExifRewriter().removeExifMetadata(srcFile, os);
	
			    os.close();
			    os = null;
			} finally {
			    if (null != os)
				os.close();
			}
		    
		    tempFile.renameTo(srcFile);
		} catch (ImageWriteException e) {
			e.printStackTrace();
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Deletes the original first, then calls NDKWriteHash with the temp and original paths. On
     * native code 0 the temp file is removed and NDKCheckHash decides: 1 gives 0, anything else
     * 111. On any other code the temp file is renamed to the original path and 666 is returned, so
     * the file there then carries the edited Exif instead of its first content.
     */
    public int writeHash(String pTempPath, String pOrignalPath) {
        File origialFile = new File(pOrignalPath);
        File tempFile = new File(pTempPath);

        // JPEGファイル消去
        if (origialFile.exists()) {
            origialFile.delete();
        }
        
        // JPEGファイルのコピー
        int returnValue = NDKWriteHash(pTempPath, pOrignalPath);

        if (returnValue == 0) {
        	if (tempFile.exists()) {
        		tempFile.delete();
            }

            if (NDKCheckHash(pOrignalPath) == 1) {
                return 0;//真贋成功
            } else {
                return 111;//真贋失敗
            }
        } else {
        	if (tempFile.exists()) {
        		tempFile.renameTo(origialFile);
            }
        	return 666;//書き込みエラー
        }
    }
    
    /**
     * Implemented in the library loaded by the static block; writeHash treats 0 from NDKWriteHash
     * as success and 1 from NDKCheckHash as a passed check.
     */
    public static native int NDKWriteHash(String pTempPath, String pOrignalPath);
    public static native int NDKCheckHash(String pOrignalPath);
}
