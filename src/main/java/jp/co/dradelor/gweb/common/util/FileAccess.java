/*
 * Static file-system helpers for an Android app: listing entries directly under a directory with a
 * path sort, copying, moving and deleting files and directory trees, and checking external storage
 * state. Copies stream in 1024-byte chunks, and the move methods are a copy followed by a delete
 * of the source. Some methods throw to the caller while others print exceptions and report only a
 * boolean or nothing, so each caller must know which style it uses. No state is kept between
 * calls.
 */
package jp.co.dradelor.gweb.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileAccess
{
	/**
	 * Sort flag for the list methods; they compare pSort only against SORT_ASC, so SORT_DESC and
	 * any other value give descending order.
	 */
	public static int SORT_ASC = 0;
	public static int SORT_DESC= 1;

    /**
     * 指定したパス直下のディレクトリを取得.
     * @param pStrPath
     *        ディレクトリパス
     * @param pSort
     * @return
     */
	public static File[] GetDirectoryList(final String pStrPath, final int pSort)
	{
		// listFiles returns null when pStrPath is not a readable directory, and Arrays.sort then
		// throws NullPointerException, so the path must name an existing directory.
		File file = new File(pStrPath);
		//ディレクトリ
		File[] files = file.listFiles(getDirFileFilter());

		if(pSort == SORT_ASC){
			// Orders by String.compareTo on the full path, by UTF-16 code unit, so upper case
			// sorts before lower case: "d/B" comes before "d/a" because 66 < 97.
			Arrays.sort(files, new Comparator(){
			public int compare(final Object o1, final Object o2){
				return ((File)o1).getPath().compareTo(((File)o2).getPath());
			}
			});
		}else{
			Arrays.sort(files, new Comparator(){
				public int compare(final Object o1, final Object o2){
					return ((File)o2).getPath().compareTo(((File)o1).getPath());
				}
			});
		}

		return files;
	}
	
    /**
     * 指定したパス直下のディレクトリを取得.
     * @param pStrPath
     *        ディレクトリパス
     * @param pSort
     * @return
     */
	public static File[] GetDirList(final String pStrPath, final int pSort)
	{
		// Gives the same result as GetDirectoryList, since its filter also accepts only
		// directories.
		File file = new File(pStrPath);
		//ディレクトリ
		File[] files = file.listFiles(getDirFilter());

		if(pSort == SORT_ASC){
			Arrays.sort(files, new Comparator(){
			public int compare(final Object o1, final Object o2){
				return ((File)o1).getPath().compareTo(((File)o2).getPath());
			}
			});
		}else{
			Arrays.sort(files, new Comparator(){
				public int compare(final Object o1, final Object o2){
					return ((File)o2).getPath().compareTo(((File)o1).getPath());
				}
			});
		}

		return files;
	}

    /**
     * 指定したパス直下のファイルを取得.
     * @param pStrPath
     *        ディレクトリパス
     * @param pSort
     * @return
     */
	public static File[] GetFileList(final String pStrPath, final int pSort) {
		File file = new File(pStrPath);
		// Only entries for which isFile is true are kept; the path must name an existing
		// directory, as in GetDirectoryList.
		File[] files = file.listFiles(getFileFilter());

		if(pSort == SORT_ASC){
			Arrays.sort(files, new Comparator(){
				public int compare(final Object o1, final Object o2){
					return ((File)o1).getPath().compareTo(((File)o2).getPath());
				}
			});
		}else{
			Arrays.sort(files, new Comparator(){
				public int compare(final Object o1, final Object o2){
					return ((File)o2).getPath().compareTo(((File)o1).getPath());
				}
			});
		}
		return files;
	}

    /**
     * ディレクトリにフィルタリング.
     * @return
     *         指定条件に従ったフィルタをファイルのリストとして返す
     */
    private static FileFilter getDirFileFilter(){
        return new FileFilter(){
        	public boolean accept(final File file){
        		return file.isDirectory();
        	}
        };
    }

    /**
     * ディレクトリにフィルタリング.
     * @return
     *         指定条件に従ったフィルタをファイルのリストとして返す
     */
    private static FileFilter getDirFilter(){
        return new FileFilter(){
        	public boolean accept(final File file){
        		return file.isDirectory();
        	}
        };
    }


    /**
     * ファイルフィルタリング.
     * @return
     *         指定条件に従ったフィルタをファイルのリストとして返す
     */

    private static FileFilter getFileFilter(){
        return new FileFilter(){

        	public boolean accept(final File file){

        		return file.isFile();

        	}

        };

    }
    /**
     * ファイルをコピーする
     * @param fromPath
     * @param toPath
     */
    public static void copyFile(String fromPath, String toPath) throws Exception
    {
    	copyFile(new File(fromPath), new File(toPath));
    }
    
    public static void moveFile(String fromPath, String toPath) throws Exception
    {
        // If copyFile throws, the delete is not reached and the source stays; deleteFile's result
        // is ignored, so a failed delete leaves both files.
        copyFile(new File(fromPath), new File(toPath));
        deleteFile(new File(fromPath));
    }

    
    /**
     * ファイルをコピーする
     * @param fromFile
     * @param toFile
     */
    public static void copyFile(File fromFile, File toFile) throws Exception
    {
    	// Opening the input first means a missing source throws FileNotFoundException before any
    	// directory is created.
    	FileInputStream fis = new FileInputStream(fromFile);
    	
    	try{
    		// getParentFile is null for a bare file name, so toFile needs a parent path; missing
    		// parent directories are created.
    		if (!toFile.getParentFile().exists()) {
    			toFile.getParentFile().mkdirs();
    		}
		    
    		// FileOutputStream replaces any existing content of toFile; the loop below ends when
    		// read returns -1 at end of file.
    		OutputStream os = new FileOutputStream(toFile);
		    byte[] buffer = new byte[1024];
		    
		    int length = fis.read(buffer);
		    while (length > 0) {
		    	os.write(buffer, 0, length);
		    	length = fis.read(buffer);
		    }
		    os.flush();
		    os.close();
	    }finally{
	    	if(fis != null)
	    		fis.close();
	    }
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory; it returns false at the first failure and leaves the remaining entries
     * in place.
     */
    public static boolean deleteFile(File path) {
        if( path.isDirectory() ){
            String[] children = path.list();
            for(int i=0; i<children.length; i++){
                boolean success = deleteFile(new File(path, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // ディレクトリまたはファイルを削除
        return path.delete();
    }

    /**
     * Copies files and, recursively, subdirectories into pTargetePath, which need not exist since
     * copyFile creates parents. It returns true once every entry is processed and false as soon as
     * a subdirectory copy fails. On a caught exception it returns false if no subdirectory had
     * been copied yet, true otherwise.
     */
    public static boolean copyDirectory(String pSourcePath, String pTargetePath) {
        boolean isResult = false;

        try {
            File sourcePath = new File(pSourcePath);
            File targetPath = new File(pTargetePath);

            // listFiles is null when the source is not a readable directory; the resulting
            // NullPointerException is caught below.
            File[] file = sourcePath.listFiles();

            for (int i = 0; i < file.length; i++) {
                if (file[i].isFile()) {
                    copyFile(sourcePath.getAbsolutePath()
                    		+ File.separator
                    		+ file[i].getName()
                    		, targetPath.getAbsolutePath()
                    		+ File.separator
                    		+ file[i].getName()
                            );
                }

                if (file[i].isDirectory()) {
                    File destDemo =
                        new File(targetPath.getAbsolutePath()
                        		+ File.separator
                        		+ file[i].getName()
                        );

                    // Each subdirectory is created here so empty ones are copied too; copyFile
                    // only creates directories that hold a file.
                    if(!destDemo.exists())
                    	destDemo.mkdirs();

                    isResult = copyDirectory(sourcePath.getAbsolutePath()
                            		+ File.separator
                            		+ file[i].getName()
                            , targetPath.getAbsolutePath()
                            		+ File.separator
                            		+ file[i].getName()
                            );
                    
                    if(isResult == false)
                    	return false;
                }
            }
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return isResult;
    }

    /**
     * The source is deleted whatever copyDirectory returns, and neither result reaches the caller.
     */
    public static void moveDirectory(String pSourcePath, String pTargetePath) {
        //まずコピーを作成
        copyDirectory(pSourcePath, pTargetePath);
        //ソースをまとめて削除
        deleteFile(new File(pSourcePath));
    }
    
    /**
     * pDestFile names the target directory, where the file keeps its name; with pDestDelete a
     * same-named file already there is removed first. The result is that of File.renameTo.
     */
    public static boolean moveFile(String pOrgFilePath, String pDestFile, boolean pDestDelete) {
        File file = new File(pOrgFilePath);
        File dir = new File(pDestFile);

        if(pDestDelete){
            File delFile = new File(pDestFile, file.getName());
            if(delFile.exists()){
                delFile.delete();
            }
        }

        boolean success = file.renameTo(new File(dir, file.getName()));

        return success;
    }

    /**
     * Copies each listed file into pfileDirPath under its own name, deleting the originals only
     * after every copy has succeeded. On the first failure it returns false at once: no original
     * is deleted, but files already copied stay in the target. Two sources with the same name
     * leave the later one's content; an empty list returns true.
     */
    public static boolean copyAndDeleteFile(ArrayList<String> filePathList, String pfileDirPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File destDir = new File(pfileDirPath);

        for(String filePath : filePathList){
            //移動元ファイル
            File orgFile = new File(filePath);
            //移動先ファイル名
            String destFileName = orgFile.getName();
            //移動先ファイル
            File destFile = new File(destDir, destFileName);

            try {
                inputStream = new FileInputStream(filePath);
                outputStream = new FileOutputStream(destFile.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int size = 0;

                while ((size = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed at the end of every iteration, so each file's handles
                // are released before the next one is opened.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //コピーし終わったら元ファイルをまとめて削除
        for(String filePath : filePathList){
            File orgFile = new File(filePath);

            if(orgFile.exists()){
                orgFile.delete();
            }
        }

        return true;
    }

    public static void createDirectory(final String pDirectoryPath){
		// mkdirs also creates missing parents; its result is ignored, so an existing or
		// uncreatable directory gives no signal.
		File dir = new File(pDirectoryPath);
		dir.mkdirs();
    }

    public static boolean deleteFile(File path, boolean directoryDelete) {
        // With directoryDelete false a directory is not emptied first, so File.delete succeeds
        // only if it is already empty; with true it behaves like deleteFile(File).
        if( path.isDirectory() && directoryDelete){
            String[] subdir = path.list();
            for(int i=0; i<subdir.length; i++){
                boolean success = deleteFile(new File(path, subdir[i]), directoryDelete);
                if (!success) {
                    return false;
                }
            }
        }

        // ディレクトリまたはファイルを削除
        return path.delete();
    }

	/**
	 * ファイルをコピーする
	 * @param fromPath
	 * @param toPath
	 */
	public static void FileCopy(String fromPath, String toPath)
	{
		// Does nothing when fromPath is empty or does not exist; otherwise toPath, even a
		// directory tree, is deleted before copying, and any exception is printed.
		if( !("".equals(fromPath)) && new File(fromPath).exists() )
		{
			try
			{
				//第２引数に指定されたファイルを削除
				deleteFile(new File(toPath));
				
				copyFile(fromPath, toPath);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Storageが有効かチェック.
	 * @return
	 */
    public static boolean checkStorageCard() {
        boolean result = false;
        // Only MEDIA_MOUNTED gives true; every listed state and any state not listed leave result
        // false.
        String status = Environment.getExternalStorageState();
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            //有効
            result = true;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            //読み取り専用
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            //カードがない
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            //PCとつないでいる（USBマスストレージ）
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            //アンマウント前にカードが抜かれた
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            //メディアのチェック中
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            //未フォーマットまたは未対応のファイルシステム
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            //マウントすることが出来ない
            result = false;
        } else if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            //SDカードをマウントしていない
            result = false;
        }
       return result;
    }

    /**
     * Deletes f and everything under it depth first, ignoring failed deletes; a missing path
     * returns at once.
     */
    public static void deleteDir(File f){
        if(!f.exists()){
            return;
        }else if(f.isFile()){
            f.delete();
        }else if(f.isDirectory()){
            File[] files = f.listFiles();
            for(int i=0; i<files.length; i++){
                deleteDir(files[i]);
            }
            f.delete();
        }
    }
}
