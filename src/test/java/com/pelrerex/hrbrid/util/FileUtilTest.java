package com.pelrerex.hrbrid.util;

import com.pelrerex.hrbrid.constant.BinatoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /**
     * file/download saves under getCustomDirStr(type) + the folder of destinationPath, named by id, and
     * file/checkFile must find it there; imageRes/get copies a picture to the page's own path and name.
     */
    @Test
    public void downloadFolderAgreesWithCheckFileAndCopyKeepsDestName() {
        // Type 1 must resolve under DIR_DOWNLOAD; the next line checks this.
        String dir = FileUtil.getCustomDirStr(1) + "music";
        assertTrue(dir.startsWith(BinatoneConfig.DIR_DOWNLOAD + "/"));
        // The file is named by the id, "7". checkFileIsExist uses only the folder of the path, so
        // "song.mp3" is ignored and id 8 must not match.
        FileUtil.write2File(dir, "7", new byte[]{1});
        assertTrue(FileUtil.checkFileIsExist(7, 1, "music/song.mp3"));
        assertFalse(FileUtil.checkFileIsExist(8, 1, "music/song.mp3"));

        FileUtil.write2File(BinatoneConfig.BASE_DIR, "src.jpg", new byte[]{1, 2});
        // The copy must keep the page's name, me.jpg, not the source's src.jpg.
        File dest = new File(FileUtil.getCustomDir(0), "avatar/me.jpg");
        assertTrue(FileUtil.copyFile(BinatoneConfig.BASE_DIR + "/src.jpg", dest));
        assertTrue(dest.isFile());
    }
}
