package com.pelrerex.hrbrid.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * H5 热更新包：下载与解压
 */
public class HotUpdateZipUtils {

    /**
     * Downloads url to destFile; false when it could not (then no older zip is left at destFile).
     */
    public static boolean downLoadZipFromServer(String destFile, String url) {
        File file = new File(destFile);
        // Deleted first, so a failed download cannot leave an old zip to be unzipped.
        file.delete();
        return NetUtils.downloadFile(url, file.getName(), file.getParent(), null);
    }

    /**
     * Unzips zip under destDir, keeping the entries' folders (the H5 zip holds a top-level "H5/").
     * An entry that would land outside destDir fails the whole unzip.
     */
    public static void upZipFile(File zip, String destDir) throws Exception {
        File dest = new File(destDir);
        // The trailing separator keeps a sibling folder such as /x/h5other from passing as inside
        // /x/h5.
        String destPrefix = dest.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // Canonical paths resolve "../" and links, so an entry like ../x is caught before
                // anything is written.
                if (!out.getCanonicalPath().startsWith(destPrefix)) {
                    throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may hold a file without its folder entries, so the parent folders are made
                // here.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    FileUtil.copyStream(in, os);
                }
            }
        }
    }
}
