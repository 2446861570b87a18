/*
 * Downloads a new app package and hands it to the system installer, showing progress and failure
 * on screen. The shared version info read in initData supplies the URL and a fallback size, and
 * the screen starts the download as soon as its UI is set up. A background UpgradeTask streams the
 * file into the app directory and publishes progress. Its progress handler updates the views, and
 * at 100 it clears the cached resource package, opens the installer and finishes this screen. On
 * failure the OK button turns into a retry button.
 */
package com.pelrerex.hrbrid.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.common.views.ScoreBar;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 更新界面
 */

public class UpgradeActivity extends BaseActivity {

    /**
     * First element of each progress update, telling onProgressUpdate which branch to take; the
     * progress value follows it as the second element.
     */
    private static final int PROGRESS_UPGRADE = 1;
    /**
     * Failure updates carry only this one element, so the failure branch never reads a second
     * value.
     */
    private static final int UPGRADE_FAIL = -1;

    /**
     * Kept so the back key can check whether a download is still running, and replaced on each
     * retry.
     */
    private UpgradeTask upgradeTask;
    /**
     * 连接服务器失败，更新进度为0前
     */
    private boolean showConnErr = false;

    /**
     * Same object as GlobalInfo.appVerInfo at start; the download loop compares by identity to
     * decide whether to keep publishing progress.
     */
    private VersionInfo versionInfo;

    private ScoreBar proBar;
    private TextView tvProgressTitle;
    private TextView tvProgressMsg;
    private TextView tvFailReason;
    private ImageView vFail;
    private Button btnOk;
    private Button btnNextTime;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void initData() {
        // Must run before initUI, because the download task reads fileUrl and fileLen from this
        // object.
        versionInfo = GlobalInfo.appVerInfo;
    }

    @Override
    protected void findView() {
        vFail = (ImageView) findViewById(R.id.iv_fail);
        proBar = (ScoreBar) findViewById(R.id.cv_progress);
        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
        tvFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNextTime = (Button) findViewById(R.id.btn_next_time);
        btnOk.setOnClickListener(this);
        btnNextTime.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {
        // The download starts without user action as soon as the views are ready.
        startUpdate();
    }

    private void startUpdate() {
        upgradeTask = new UpgradeTask();
        upgradeTask.execute();
    }

    @Override
    public void onClick(View view) {
        // The OK button's tag is set only when the task ends, "ok" after success and "retry" after
        // failure, so a click before then does nothing.
        if (view == btnOk) {
            Object tag = view.getTag();
            if (null != tag) {
                if ("ok".equals(tag)) {
                    goBack();
                } else if ("retry".equals(tag)) {
                    startUpdate();
                }
            }
        } else if (view == btnNextTime) {
            goBack();
        }
    }

    private void goBack() {
        String locUrl;
        // Prefers the unzipped H5 bundle when its folder exists, else falls back to the copy
        // packed in the app's assets; both URLs get the common query parameters.
        File h5Dir = new File(BinatoneConfig.UN_ZIP_NAME + "/H5");
        if (h5Dir.exists()) {
            locUrl = "file://" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
        } else {
            locUrl = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(getContext());
        }
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, locUrl);
        startActivity4I(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: while the task is pending or running it only shows a
        // toast, and once the task is finished it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != upgradeTask && upgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
                Toast.makeText(this, R.string.upgrading_not_exit, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        // Other keys return false without calling super.
        return false;
    }

    private class UpgradeTask extends AsyncTask<Void, Integer, Void> {

        private int mProgress;
        private File tmpFile;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets every view to the downloading state, so a retry after a failure starts from a
            // clean screen.
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);
            tvFailReason.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);
            String title = getString(R.string.download_upgrade_package);
            tvProgressTitle.setText(title);
            tvProgressMsg.setText("");
            showConnErr = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mProgress = 0;
            publishProgress(PROGRESS_UPGRADE, 0);

            // Makes sure the target folder exists before the file is created in it.
            File localDir = new File(BinatoneConfig.APP_DIR);
            if (!localDir.exists()) {
                localDir.mkdirs();
            }

            // Names the local file after the last URL segment, e.g. ".../pkg/app.apk" gives
            // "app.apk"; a URL with no "/" uses "tmp.dat".
            int index = versionInfo.fileUrl.lastIndexOf("/");
            String fileName;
            if (index != -1) {
                fileName = versionInfo.fileUrl.substring(index + 1);
            } else {
                fileName = "tmp.dat";
            }

            tmpFile = new File(localDir, fileName);
            // Removes any copy left over from an earlier attempt before writing.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            LogUtil.e(TAG,"   下载固件："+versionInfo.fileUrl);
            downLoadDataFromServer(tmpFile);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (ActivityUtil.isActivityAlive(UpgradeActivity.this)) {

                // values[0] is UPGRADE_FAIL or PROGRESS_UPGRADE; updates that arrive after the
                // activity has died are dropped.
                int state = values[0];

                if (state == UPGRADE_FAIL) {
                    tvProgressTitle.setText(R.string.app_upgrade_fail);
                    LogUtil.eThrowable(TAG, "更新失败");
                    GlobalInfo.APP_IS_UPGRADE = false;

                    vFail.setVisibility(View.VISIBLE);
                    proBar.setVisibility(View.GONE);
                    btnOk.setTag("retry");
                    btnOk.setText(R.string.retry);
                    btnOk.setVisibility(View.VISIBLE);
                    btnNextTime.setVisibility(View.VISIBLE);
                    // Drops the partial download so the next attempt writes a fresh file.
                    tmpFile.delete();
                    btnOk.setTag("retry");
                    LogUtil.logTemp(TAG + "升级失败");

                } else if (state == PROGRESS_UPGRADE) {
                    GlobalInfo.APP_IS_UPGRADE = false;
                    int progress = values[1];
                    proBar.setProgress(progress);
                    LogUtil.e(TAG, "更新进度:" + progress);
                    // The install step runs only at exactly 100, which the integer cast gives only
                    // once downloadSize reaches fileSize.
                    if (progress == 100) {
                        LogUtil.eThrowable(TAG,"===tmpFile===:"+tmpFile);
                        // The cached resource package is cleared before the installer opens.
                        deleteOldFile();
                        versionInfo.updateType = BinatoneConfig.UPDATE_TYPE_NONE;
                        btnOk.setText(R.string.confirm);
                        btnOk.setTag("ok");
                        btnOk.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android 7.0 on, the file is shared through a FileProvider content
                        // URI with a read grant; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
                            Uri apkUri = FileProvider.getUriForFile(UpgradeActivity.this, getPackageName()+".fileprovider", tmpFile); //在AndroidManifest中的android:authorities值
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                        // Closes this screen once the installer has been launched.
                        finish();
                    }
                }
            }
        }


        private void downLoadDataFromServer(File file) {
            int read;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // A 30-second timeout applies both to connecting and to each read.
                HttpURLConnection conn = NetUtils.getConnection(versionInfo.fileUrl, true);
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                int response = conn.getResponseCode();
                // Any response other than 200 is reported as a failure and writes no file data.
                if (response == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    int fileSize = conn.getContentLength();
                    // When the server sends no length, the length from the version info is used
                    // instead.
                    if (fileSize <= 0) {
                        fileSize = versionInfo.fileLen; // 服务端未给长度时用版本信息里的文件长度
                    }
                    LogUtil.e(TAG, " download file size:" + fileSize);

                    fos = new FileOutputStream(file);
                    // The buffer is sized to about 1/50 of the file, capped at 100 KB: 10,485,760
                    // bytes gives 209,715, capped to 102,400; 1,000,000 bytes gives 20,000; a
                    // 30-byte file gives 0, raised to 1024.
                    int buflen = fileSize / 50;
                    if (buflen > 100 * 1024) {
                        buflen = 100 * 1024;
                    } else if (buflen <= 0) {
                        buflen = 1024; // 文件小于50字节或长度未知时 length/50 为 0
                    }
                    byte[] buffer = new byte[buflen];
                    int progress;
                    int downloadSize = 0;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        downloadSize += read;
                        // Progress is published only while the global version info is still this
                        // same object.
                        if (versionInfo == GlobalInfo.appVerInfo) {
                            // For example, 5,242,880 of 10,485,760 bytes gives 50.
                            progress = (int) (downloadSize / (float) fileSize * 100);
                            publishProgress(PROGRESS_UPGRADE, progress);
                            // 按块数决定节流间隔
                            if ((fileSize / buflen) > 50) {
                                // For a 10,485,760-byte file, 10,485,760 / 102,400 = 102 blocks,
                                // so this branch sleeps 30 ms after each read, but only when the
                                // upgrade flag is set and the device is not on Android 6.0; a
                                // 1,000,000-byte file has 50 blocks and takes the 40 ms branch.
                                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M && GlobalInfo.APP_IS_UPGRADE) {
                                    SystemClock.sleep(30);
                                }
                            } else {
                                SystemClock.sleep(40);
                            }
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // The streams are closed here on success, and the finally block closes them
                    // again with any exception swallowed.
                    return;
                } else {
                    publishProgress(UPGRADE_FAIL);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "读写数据异常");
                // Any exception from connecting, reading or writing is reported as a failure
                // update.
                publishProgress(UPGRADE_FAIL);
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    //删除资源包（zip包）
    private void deleteOldFile() {
        // Removes every file under the cache root once the download has reached 100.
        File website = new File(BinatoneConfig.CACHE_ROOT_DIR);
        if (website.exists()) {
            LogUtil.eThrowable(TAG, "删除zip包");
            FileUtil.deleteAllFiles(website);
        }
    }

}
