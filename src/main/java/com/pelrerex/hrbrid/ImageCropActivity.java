/*
 * Runs as a result-only activity: onCreate crops synchronously, sets the result and finishes
 * without setting any content. crop first reads only the image bounds and picks a sample size from
 * the shorter side. It then decodes the reduced bitmap, cuts the centred square and compresses it
 * at quality 90, which PNG ignores.
 */
package com.pelrerex.hrbrid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.pelrerex.hrbrid.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪: crops the image at extra "orgPath" to its centre square, writes it to extra "destPath"
 * (PNG for a .png name, else JPEG) and answers RESULT_OK; anything that fails answers RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {

    private static final String TAG = "ImageCropActivity";
    /** Larger images are decoded at a power-of-two reduction down to about this side. */
    private static final int MAX_SIDE = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orgPath = getIntent().getStringExtra("orgPath");
        String destPath = getIntent().getStringExtra("destPath");
        setResult(crop(orgPath, destPath) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            LogUtil.log(TAG + " decode err:" + e.getMessage());
            return null;
        }
    }

    private boolean crop(String orgPath, String destPath) {
        if (orgPath == null || destPath == null) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(orgPath, opts);
        int side = Math.min(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // The sample size doubles while half of the current result is still at least MAX_SIDE. For
        // a 4000x3000 image the side is 3000: 3000/2 = 1500 ≥ 1080 gives 2, and 3000/4 = 750 stops
        // there, so the decode is 2000x1500.
        while (side / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap src = decode(orgPath, opts);
        if (src == null) {
            return false;
        }
        // The decoded size is used rather than the bounds, because sampling changes the
        // dimensions. For 2000x1500 the square is 1500 wide, at x offset 250 and y offset 0.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        // The format follows the extension regardless of case: photo.PNG is written as PNG, and
        // any other name as JPEG.
        Bitmap.CompressFormat format = destPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            return square.compress(format, 90, fos);
        } catch (IOException e) {
            LogUtil.log(TAG + " crop err:" + e.getMessage());
            return false;
        }
    }
}
