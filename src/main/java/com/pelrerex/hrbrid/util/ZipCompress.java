/*
 * Writes a zip with a single entry: the source file is streamed into a new archive at zipFilePath,
 * replacing any file already there, and the archive's File is returned.
 */
package com.pelrerex.hrbrid.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file into zipFilePath, as a single entry under the file's own name.
 */
public class ZipCompress {

    private final String zipFilePath;
    private final String sourceFilePath;

    public ZipCompress(String zipFilePath, String sourceFilePath) {
        this.zipFilePath = zipFilePath;
        this.sourceFilePath = sourceFilePath;
    }

    public File zip() throws Exception {
        File source = new File(sourceFilePath);
        File zipFile = new File(zipFilePath);
        // try-with-resources closes the zip stream, which finishes the archive, before zip
        // returns; on an exception both streams are still closed.
        try (InputStream in = new FileInputStream(source); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zos.putNextEntry(new ZipEntry(source.getName()));
            FileUtil.copyStream(in, zos);
            zos.closeEntry();
        }
        return zipFile;
    }
}
