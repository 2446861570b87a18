/*
 * Builds a small zip holding a config file and an index page under H5/, unpacks it with
 * HotUpdateZipUtils.upZipFile, and checks that both files land at the same relative paths with
 * their bytes unchanged.
 */
package com.pelrerex.hrbrid.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

public class HotUpdateZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * SplashActivity unzips the downloaded H5 bundle under UN_ZIP_NAME and then opens H5/code/dist/index.html
     * and reads H5/config from there.
     */
    @Test
    public void unzipKeepsTheBundleFolders() throws Exception {
        File zip = tmp.newFile("H5.zip");
        // try-with-resources closes the stream, which writes the zip's central directory, before
        // upZipFile reads the file.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("H5/config"));
            zos.write("{\"version\":\"9\"}".getBytes());
            zos.putNextEntry(new ZipEntry("H5/code/dist/index.html"));
            zos.write("<html></html>".getBytes());
        }
        // The folder does not exist yet, so the unpack has to create it along with the nested
        // H5/code/dist folders.
        String destDir = tmp.getRoot() + "/unZip";
        HotUpdateZipUtils.upZipFile(zip, destDir);
        assertEquals("{\"version\":\"9\"}", new String(Files.readAllBytes(new File(destDir, "H5/config").toPath())));
        assertEquals("<html></html>", new String(Files.readAllBytes(new File(destDir, "H5/code/dist/index.html").toPath())));
    }
}
