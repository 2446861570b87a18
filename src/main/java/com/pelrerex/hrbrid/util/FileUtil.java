package com.pelrerex.hrbrid.util;

import android.os.Environment;

import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.constant.BinatoneConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The page's rootPathType folders: 1 = BinatoneConfig.DIR_DOWNLOAD, 2 = BinatoneConfig.CACHE_ROOT_DIR
     * (deleted with the H5 cache on an app upgrade), 0 and any other value = BinatoneConfig.BASE_DIR.
     * The folder is made if missing.
     */
    public static File getCustomDir(int rootPathType) {
        String path;
        // Any value other than 1 or 2, including negatives, falls back to the base folder.
        switch (rootPathType) {
            case 1:
                path = BinatoneConfig.DIR_DOWNLOAD;
                break;
            case 2:
                path = BinatoneConfig.CACHE_ROOT_DIR;
                break;
            default:
                path = BinatoneConfig.BASE_DIR;
                break;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * getCustomDir's path ending with "/", so a relative path can be appended to it directly.
     */
    public static String getCustomDirStr(int rootPathType) {
        return getCustomDir(rootPathType).getPath() + "/";
    }

    /**
     * A file is there when it is at path itself, or when file/download saved it under its id in path's
     * folder (TopicManager names downloads by id).
     */
    public static boolean checkFileIsExist(int id, int rootPathType, String path) {
        File file = new File(getCustomDir(rootPathType), path);
        // The second check covers downloads saved by id: path a/b.mp3 with id 7 also counts as
        // present when a/7 exists. getParentFile is not null here, since file was built under a
        // folder.
        return file.exists() || new File(file.getParentFile(), String.valueOf(id)).exists();
    }

    /**
     * Makes dir if missing and answers the file name in it.
     */
    public static File createFile(String dir, String name) {
        File dirFile = new File(dir);
        // Makes the whole chain of missing folders, not only the last one.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, name);
    }

    /**
     * The file name in dir, or null when it is not there.
     */
    public static File getFile(String dir, String name) {
        File file = new File(dir, name);
        // null, not a File, when the file is missing, so callers must check the result.
        return file.exists() ? file : null;
    }

    public static void write2File(String dir, String name, byte[] data) {
        // Overwrites any existing file; an IOException is only logged and the caller is not told.
        try (FileOutputStream fos = new FileOutputStream(createFile(dir, name))) {
            fos.write(data);
        } catch (IOException e) {
            LogUtil.log(TAG + " write2File err:" + e.getMessage());
        }
    }

    /**
     * Copies srcPath to dest, keeping dest's own name.
     */
    public static boolean copyFile(String srcPath, File dest) {
        File parent = dest.getParentFile();
        // Makes dest's folder first, because FileOutputStream cannot create a missing folder.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams close even when the copy fails; a failed copy can leave a partial dest
        // behind.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.log(TAG + " copyFile err:" + e.getMessage());
            return false;
        }
    }

    /**
     * Copies src into destDir under src's name.
     */
    public static boolean copyFile(File src, String destDir) {
        // createFile makes destDir when it is missing.
        return copyFile(src.getPath(), createFile(destDir, src.getName()));
    }

    /**
     * Deletes file, and everything under it when it is a folder.
     */
    public static void deleteAllFiles(File file) {
        // null for a plain file or an unreadable folder. Children go first and the folder last,
        // because a folder that still has files cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        // The result of delete is not passed back to the caller.
        file.delete();
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes where the app's external files live (0 when there are none).
     */
    public static long getSDCardFreeSize() {
        File dir = BinatoneApplication.getInstance().getExternalFilesDir(null);
        // null when external storage is not available, which is answered as 0 free bytes.
        return dir == null ? 0 : dir.getUsableSpace();
    }

    /**
     * Neither stream is closed here; the callers own them.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        // 1024 * 100 = 102400 bytes per read.
        byte[] buffer = new byte[1024 * 100];
        int len;
        // read can return fewer bytes than the buffer holds, so only len bytes are written.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
