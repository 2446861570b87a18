/*
 * Runs the startup screen in a fixed order. On first launch it shows a license consent dialog,
 * then requests location permission, then asks the server for app version info. After that it
 * decides whether the on-disk H5 bundle should be refreshed from the bundled assets or a
 * downloaded zip, and finally opens WebActivity on the bundle's index.html. A background task
 * caches license description links in the "config" preferences, and the consent dialog's check
 * link reads them. Every branch ends by posting animTask on mHandler after a one-second delay, or
 * by leaving for UpgradeActivity. showUpdateDialog and onDestroy cancel the pending post.
 */
package com.pelrerex.hrbrid.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.interfs.CheckUpdateCallback;
import com.pelrerex.hrbrid.common.views.CommonDialog;
import com.pelrerex.hrbrid.common.views.DialogUtil;
import com.pelrerex.hrbrid.common.views.LoadingDialog;
import com.pelrerex.hrbrid.common.views.TipsDialog;
import com.pelrerex.hrbrid.common.views.UpgradeDialog;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.util.ActivityUtil;
import com.pelrerex.hrbrid.util.CheckUpdateUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.HotUpdateZipUtils;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.StatusBarUtil;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{

    public static final String TAG = SplashActivity.class.getSimpleName();

    public static final String ACTION_FINISH_SPLASH = "action_finish_splash";
    //权限请求码
    private final int requestCode = 100;
    /**
     * Request code for the app details settings screen; onActivityResult matches it and re-runs
     * checkPermissions when the user returns.
     */
    private final int requestSetCode = 101;
    /**
     * The first permission reported as denied in the last permission result; the name it holds
     * selects the message text in showAuthorizationDialog.
     */
    private String dismissPermission = "";
    /**
     * Set when a denied permission no longer gets a system rationale, meaning the user chose not
     * to be asked again; the tips dialog's button then opens app settings instead of continuing
     * startup.
     */
    private boolean noFurtherNotice = false;
    /**
     * Runtime permissions checked before the version check; currently only fine location.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Scratch list, cleared and refilled on each checkPermissions call.
     */
    private List<String> unauthoPersssions = new ArrayList<>();

    /**
     * Created in initData; animTask is posted on it, so any step that posts must run after
     * initData.
     */
    private Handler mHandler;
    /**
     * Created lazily by showLoading(String) and reused for every later loading call.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Callback handed to CheckUpdateUtil; it reaches this activity only through a weak reference.
     */
    private CheckUpdate checkUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent arriving while this is not the task root means the app's task
        // already exists, so finishing returns the user to it instead of stacking a second startup
        // flow.
        if (!isTaskRoot() && getIntent() != null) {
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Lets the layout draw under a translucent status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this,false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    /**
     * Builds the list of permissions not yet granted. If any are missing it requests them, and the
     * flow continues in onRequestPermissionsResult. Otherwise it goes straight to checkUpdate.
     * Example: location already granted gives an empty list, so the update check starts
     * immediately.
     */
    private void checkPermissions(){
        unauthoPersssions.clear();
        for (int i=0;i<permissions.length;i++) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this,permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.log(TAG+" 添加未授权的权限============="+permissions[i]);
                unauthoPersssions.add(permissions[i]);
            }
        }
        LogUtil.log(TAG+" checkPermissions unauthoPersssions size:"+unauthoPersssions.size());
        if(unauthoPersssions.size()>0) {
            // toArray fills a correctly sized array, which is the form requestPermissions needs.
            String[] unPermissions = new String[unauthoPersssions.size()];
            unauthoPersssions.toArray(unPermissions);
            ActivityCompat.requestPermissions(this,unPermissions,requestCode);
        }else {
            checkUpdate();
        }
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Starts push, creates the handler, then starts the description fetch before the license
     * dialog. The fetch is asynchronous, so a license link tapped before it finishes finds no
     * cached descriptions and does nothing.
     */
    @Override
    protected void initData() {
        JPushInterface.setDebugMode(false); // 关闭日志
        JPushInterface.init(this); // 初始化 JPush

        // The no-argument Handler binds to the looper of the calling thread, so animTask runs on
        // the UI thread here.
        mHandler = new Handler();
        new GetDescriptionTask().execute();
        showLicenseDialog();
    }

    /**
     * Gate for first launch. The "agree_license" flag in the "config" preferences skips the dialog
     * once the user has agreed; otherwise the permission step waits for the agree button.
     */
    private void showLicenseDialog(){
        final SharedPreferences pref = getSharedPreferences("config",Context.MODE_PRIVATE);
        boolean agreeLicense = pref.getBoolean("agree_license",false);
        if(!agreeLicense){
            DialogUtil.showLicenseDialog(SplashActivity.this, getString(R.string.btn_check_license), getString(R.string.important_note2),
                    getString(R.string.important_note_detail, getString(R.string.app_name)),
                    getString(R.string.important_note_btn_no), getString(R.string.important_note_btn_agree),
                    new DialogUtil.AlertLicenseDialogListener() {
                        @Override
                        public void leftButton(CommonDialog dialog) {
                            super.leftButton(dialog);
                            // Declining closes the screen without saving anything, so the dialog
                            // appears again on the next launch.
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void rightButton(CommonDialog dialog) {
                            super.rightButton(dialog);
                            dialog.dismiss();
                            // commit writes synchronously, so the agreement is stored before the
                            // permission request starts.
                            pref.edit().putBoolean("agree_license",true).commit();
                            checkPermissions();
                        }

                        @Override
                        public void onCheckLicense(CommonDialog dialog) {
                            // Reads the JSON array that GetDescriptionTask cached and takes the
                            // content of the first entry whose type is "babynite_license" as the
                            // page URL. With no match or a parse failure, url stays null and
                            // nothing opens.
                            String descriptions = getSharedPreferences("config",Context.MODE_PRIVATE).getString("descriptions","");
                            if (!TextUtils.isEmpty(descriptions)){
                                String url = null;
                                try {
                                    JSONArray jsonArray = new JSONArray(descriptions);
                                    JSONObject obj = null;
                                    int len = jsonArray.length();
                                    LogUtil.log(TAG+" onCheckLicense len:"+len);
                                    for(int i=0;i<len;i++){
                                        obj = jsonArray.optJSONObject(i);
                                        LogUtil.log(TAG+" onCheckLicense i:"+i+",obj:"+obj);
                                        if("babynite_license".equals(obj.optString("type"))){
                                            url = obj.optString("content");
                                            break;
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                LogUtil.log(TAG+" onCheckLicense url:"+url);
                                if (url!=null){
                                    // Common query parameters are added after "?", so the stored
                                    // content is expected to have no query string of its own.
                                    url = url+"?"+ UrlUtil.getUrlCommParam(SplashActivity.this.getContext());
                                    Intent intent = new Intent(mActivity, WebActivity.class);
                                    intent.putExtra(WebActivity.EXTRA_HIDE_WINDOW, true);
                                    intent.putExtra(WebActivity.EXTRA_URL, url);
                                    startActivity4I(intent);
                                }
                            }
                        }
                    });
        }else{
            checkPermissions();
        }
    }

    /**
     * Final step of every non-upgrade path: it leaves for the web page. It is always posted with a
     * one-second delay.
     */
    private Runnable animTask = new Runnable() {

        @Override
        public void run() {
            LogUtil.log(TAG+" animTask run--------");
            go2WebviewActivity();
        }
    };


    private void preloadH5(){
        hideLoading();
        String url;
        File h5Dir = new File(BinatoneConfig.UN_ZIP_NAME +"/H5");
        if(h5Dir!=null && h5Dir.exists()){
            LogUtil.log(TAG+" preloadH5 打开SD卡JS");
            url = "file://" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?"+ UrlUtil.getUrlCommParam(getContext());
        }else{
            LogUtil.log(TAG+" preloadH5 打开App内置JS");
            url = "file:///android_asset/H5/code/dist/index.html?"+ UrlUtil.getUrlCommParam(getContext());
        }
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_HIDE_WINDOW, true);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity4I(intent);
        // No transition animation, and finishing removes the splash from the back stack, so Back
        // from the web page does not return here.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Copies the bundled H5 assets to DIR_H5 only when no readable config exists there; a bundle
     * already on disk is left untouched.
     */
    private void copyZipToSD(){
        String data = getFileVersion();
        if(TextUtils.isEmpty(data)){
            copyAssets2Dst(this,"H5",BinatoneConfig.DIR_H5);
        }
    }

    /**
     * Shows the loader and then either asks the server for version info or, when offline, skips
     * every H5 refresh and ends the splash after one second. The loader stays up until preloadH5
     * hides it.
     */
    private void checkUpdate(){
        showLoading();
        checkUpdate = new CheckUpdate(this);

        if (NetUtils.isNetworkConnected(this)) {
            CheckUpdateUtil.checkUpdate(checkUpdate, this);
        } else {
            mHandler.postDelayed(animTask, 1000);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels any pending animTask so the splash cannot leave while the dialog is open. Every
     * choice except confirming the upgrade continues to checkHotUpdate.
     */
    private void showUpdateDialog(){
        mHandler.removeCallbacks(animTask);
        UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
            @Override
            public void onUpgrade() {
                DialogUtil.showLiuLiangDialogIfNeed(SplashActivity.this, new DialogUtil.LiuliangOperation() {
                    @Override
                    public void onConfirm() {
                        LogUtil.logTemp(TAG + "开始下载升级APP");
                        // Confirming the upgrade hands off to UpgradeActivity and ends the splash,
                        // so the H5 check never runs on this path.
                        Intent intent = new Intent(SplashActivity.this, UpgradeActivity.class);
                        startActivity4I(intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.e(TAG, "取消升级");
                        checkHotUpdate();
                    }
                });
            }

            @Override
            public void onIgnor() {
                LogUtil.e(TAG, "忽略升级");
                // Stores the offered version code as a float; CheckUpdate compares the next offer
                // against it, so the same version is not offered again.
                BinatoneApplication.getInstance().mSp.edit().putFloat("old_ignor_app_version", GlobalInfo.appVerInfo.newVerCode).commit();
                checkHotUpdate();
            }

            @Override
            public void onClose() {
                LogUtil.e(TAG, "关闭");
                checkHotUpdate();
            }

        };
        UpgradeDialog dialog = new UpgradeDialog(SplashActivity.this);
        dialog.setOperationListener(listener);
        dialog.show();
    }

    /**
     * An empty config on disk means no bundle has been installed. Assets are copied and the method
     * calls itself, and that second pass reads the fresh config and goes on to the version
     * comparison. If the copy fails, the splash ends using whatever start page preloadH5 finds.
     */
    private void checkHotUpdate(){
        String localVersionCode = getFileVersion();
        if (TextUtils.isEmpty(localVersionCode)) {
            if (this.copyAssets2Dst(SplashActivity.this, "H5", BinatoneConfig.DIR_H5)) {
                checkHotUpdate();
            } else {
                mHandler.postDelayed(animTask, 1000L);
            }
        } else {
            downLoadNewH5(localVersionCode);
        }
    }

    /**
     * Removes all spaces and backslashes, parses the text as JSON and converts "version" to an
     * int. Example: {"version": "12"} becomes {"version":"12"}, which gives 12. Empty input, bad
     * JSON or a non-numeric version all give 0.
     */
    private int parseVersionCode(String jsonStr){
         int versionCode = 0;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonStr = jsonStr.replaceAll(" +", "");
                jsonStr = jsonStr.replace("\\","");
                JSONObject versionJson = new JSONObject(jsonStr);
                String version = versionJson.optString("version");
                versionCode = Integer.valueOf(version);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG+" parseVersionCode err:"+e.getMessage());
            }
        }
        return versionCode;
    }
    /**
     * Compares three versions. If the assets are newer than disk, it clears CACHE_ROOT_DIR,
     * re-copies the assets and checks again. Otherwise, if the server's module version is newer
     * than disk, it downloads. Otherwise it just ends the splash. Example: assets 5, disk 3 gives
     * a re-copy; assets 3, disk 3, server 4 gives a download.
     */
    private void downLoadNewH5(String localVersionCode){
        String assertVersionCode = getAssertVersionCode();

        int localVersion = parseVersionCode(localVersionCode);
        int assertVersion=parseVersionCode(assertVersionCode);

        LogUtil.log(TAG+" checkHotUpdate 本地zip包版本:"+localVersion
                +",服务端zip包版本:"+GlobalInfo.appVerInfo.newModuleVer
                +",assertVersionCode:"+assertVersion);
        // The assets are checked first, so a bundle shipped with an app update replaces an older
        // disk copy before any server comparison.
        if (assertVersion>localVersion) {
            showLoading();
            File file = new File(BinatoneConfig.CACHE_ROOT_DIR);
            if (file.exists()) {
                FileUtil.deleteAllFiles(file);
            }
            LogUtil.log(TAG + "重新写入assert包");
            if (this.copyAssets2Dst(SplashActivity.this, "H5", BinatoneConfig.DIR_H5)) {
                checkHotUpdate();
            } else {
                mHandler.postDelayed(animTask, 1000L);
            }
        } else if (GlobalInfo.appVerInfo.newModuleVer > localVersion) {
            LogUtil.log(TAG + "重新写入服务器包");
            downLoadZipFromServer();
        } else {
            LogUtil.log(TAG + "进入页面");
            mHandler.postDelayed(animTask, 1000L);
        }
    }


    /**
     * Reads assets H5/config as GBK and joins its lines with no separator. On a read error it
     * schedules the splash end and returns what was read so far, usually "", which
     * parseVersionCode turns into 0.
     */
    private String getAssertVersionCode(){
        String str="";
        try {
            InputStream is = getAssets().open("H5/config");
            InputStreamReader isr = new InputStreamReader(is,"GBK");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while((line = br.readLine())!=null){
                str+=line;
            }
            is.close();
            LogUtil.log(TAG+" getAssertVersion:"+str);
        } catch (Exception e) {
            LogUtil.log(TAG+" getAssertVersion err msg:"+e.getMessage());
            mHandler.postDelayed(animTask, 1000L);
        }
        return str;
    }


    /**
     * Makes sure the cache directory exists, then downloads newModuleUrl to H5_ZIP_PATH on a new
     * thread and unzips only if the download reports success. Success or failure, it then posts
     * animTask from the UI thread, so the splash always ends.
     */
    private void downLoadZipFromServer(){
        LogUtil.log(TAG+" downLoadZipFromServer-----------");
        File file = new File(BinatoneConfig.CACHE_ROOT_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        final String filePath=BinatoneConfig.H5_ZIP_PATH;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if(HotUpdateZipUtils.downLoadZipFromServer(filePath,GlobalInfo.appVerInfo.newModuleUrl)){
                    unZipDataFromSD();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mHandler.postDelayed(animTask, 1000L);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads DIR_H5/config as GBK with its lines joined. Returns "" when the path is a directory or
     * the file cannot be opened or read, such as when it does not exist; callers treat "" as no
     * installed bundle.
     */
    private String getFileVersion(){
        File config = new File(BinatoneConfig.DIR_H5+"/config");
        String str="";
        if(config.isDirectory()){
            LogUtil.log(TAG+" The File doesn't not exist "+config.getName().toString()+config.getPath().toString());
        }else{
            try (InputStream is = new FileInputStream(config)) {
                InputStreamReader isr = new InputStreamReader(is,"GBK");
                BufferedReader br = new BufferedReader(isr);
                String line;
                while((line = br.readLine())!=null){
                    str+=line;
                }
                return str;
            } catch (Exception e) {
                LogUtil.log(TAG+" getFileVersion err msg:"+e.getMessage());
            }
        }
        return str;
    }


    /**
     * Runs on the download thread. It deletes the whole UN_ZIP_NAME tree before extracting, so no
     * files from an older extraction remain. A failed unzip only shows a toast, and the splash
     * still ends through the download path's animTask.
     */
    private void unZipDataFromSD(){
        try{
            long costTime=System.currentTimeMillis();
            File sourceFile=new File(BinatoneConfig.UN_ZIP_NAME);
            if(sourceFile.exists()){
                LogUtil.log(TAG+" unZipDataFromSD 删除zip包");
                FileUtil.deleteAllFiles(sourceFile);
            }

            HotUpdateZipUtils.upZipFile(new File(BinatoneConfig.H5_ZIP_PATH), BinatoneConfig.UN_ZIP_NAME);
            LogUtil.log(TAG+" unZipDataFromSD 解压zip包成功 cost:"+(System.currentTimeMillis()-costTime));
        }catch(Exception e){
            LogUtil.log(TAG+" unZipDataFromSD 解压失败");
            e.printStackTrace();
            showExceptionToast();
        }
    }

    /**
     * Switches to the UI thread for the toast and skips it once the activity is no longer alive.
     */
    private void showExceptionToast(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(ActivityUtil.isActivityAlive(SplashActivity.this)){
                    LogUtil.showExceptionToast(SplashActivity.this);
                }
            }
        });
    }

    private void go2WebviewActivity(){
        preloadH5();
    }

    /**
     * Records the first denied permission and, through the rationale check, whether the user chose
     * not to be asked again. Startup continues with checkUpdate whatever the result, so denying
     * location never blocks the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.log(TAG+" onRequestPersionResult================= length:"+Arrays.toString(permissions)
                +",grantResults:"+Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    dismissPermission = permissions[i];
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,dismissPermission)) {
                        noFurtherNotice = true;
                    }
                    break;
                }
            }
            checkUpdate();
        }
    }

    /**
     * Coming back from the settings screen re-checks permissions, which leads to the version check
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case requestSetCode: //跳到系统设置
                checkPermissions();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the message for the given permission, defaulting to the storage text. The dialog
     * cannot be cancelled, so its button is the only way forward.
     */
    private void showAuthorizationDialog(String dismissPermission){
        LogUtil.e(TAG, "授权框:"+dismissPermission);
        String text = getString(R.string.permission_save, getString(R.string.app_name));

        if (dismissPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            text = getString(R.string.permission_save, getString(R.string.app_name));
        } else if (dismissPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            text = getString(R.string.permission_location, getString(R.string.app_name));
        } else if (dismissPermission.equals(Manifest.permission.CAMERA)){
            text = getString(R.string.permission_location, getString(R.string.app_name));
        }


        String buttonText = getString(R.string.permission_btn);
        TipsDialog dialog = new TipsDialog(this, text, buttonText, onClickListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * When the user chose not to be asked again, this opens the app's system details page for
     * result; otherwise it continues with the version check.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //直接通过包名跳转到应用的信息页
            if (noFurtherNotice) {
                Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                appIntent.setData(uri);
                startActivityForResult(appIntent,requestSetCode);
            } else {
                checkUpdate();
            }
        }
    };

    @Override
    protected void initUI() {

    }

    /**
     * Removes a pending animTask so a destroyed splash does not start WebActivity later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler!=null){
            if(animTask!=null){
                mHandler.removeCallbacks(animTask);
            }
        }
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(int messageId) {
        showLoading(getString(messageId));
    }

    /**
     * The dialog is created once and cannot be cancelled. If it is already showing, the call does
     * nothing and the message is not changed, so repeated calls from checkUpdate and downLoadNewH5
     * do not stack dialogs.
     */
    public void showLoading(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isLoadingDialogShow()) {
            mLoadingDialog.setMessage(message);
            mLoadingDialog.show();
        }
    }

    public boolean isLoadingDialogShow() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public void hideLoading() {
        if (isLoadingDialogShow()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Recursively copies an asset path to dstPath. AssetManager.list returns children only for a
     * directory, so a non-empty list is treated as a directory and anything else as a file.
     * Results are ANDed, so one failed file makes the result false while the remaining files are
     * still copied. Example: "H5" with children "config" and "code" copies "H5/config" to
     * DIR_H5/config.
     */
    private boolean copyAssets2Dst(Context context, String asset, String dstPath){
        LogUtil.log(TAG+" copyAssets2Dst src:"+asset+",dst:"+dstPath);
        boolean copied = true;
        try {
            String list[] = context.getAssets().list(asset);
            if (list!=null && list.length>0) {//Is dir
                File file = new File(dstPath);
                if (!file.exists())file.mkdirs();
                for (String file_name:list) {
                    if(!TextUtils.isEmpty(asset)){
                        copied &= copyAssets2Dst(context,asset + File.separator + file_name,dstPath +File.separator+ file_name);
                    }else{
                        copied &= copyAssets2Dst(context,file_name,dstPath +File.separator+ file_name);
                    }
                }
            } else {//Is file
                InputStream is = context.getAssets().open(asset);
                FileOutputStream fos = null;
                try {
                    File file = new File(dstPath);
                    fos = new FileOutputStream(file);
                    // Copies in 100 KB chunks.
                    byte[] buffer = new byte[1024*100];
                    int byteCount=0;
                    while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                } finally {
                    // Both streams are closed even when a write throws; the exception then reaches
                    // the outer catch and yields false.
                    if (fos != null) fos.close();
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            copied = false;
        }
        return copied;
    }


    /**
     * Receives the version-check result. The weak reference means a slow response does not keep a
     * finished splash in memory, and callbacks arriving after the activity has died are ignored. A
     * flag of 0 means success.
     */
    private class CheckUpdate implements CheckUpdateCallback {

        WeakReference<SplashActivity> mActivityReference;

        CheckUpdate(SplashActivity activity) {
            mActivityReference = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void checkUpCallback(int flag, Object obj) {
            SplashActivity act = mActivityReference.get();
            if (ActivityUtil.isActivityAlive(act)) {
                if (flag == 0) {
                    LogUtil.log(TAG+" checkUpCallback===检查版本成功==");
                    if (!act.isFinishing()) {
                        // Defaults to 0 when the user has never ignored a version.
                        float oldIgnorAppVerCode = BinatoneApplication.getInstance().mSp.getFloat("old_ignor_app_version", 0);
                        // Skips the dialog when there is no new version or when the offer equals
                        // the ignored code. Example: 2.1 was ignored earlier and 2.1 is offered
                        // again, so it goes straight to the H5 check.
                        if (!GlobalInfo.appVerInfo.hasNewVersion() || GlobalInfo.appVerInfo.newVerCode == oldIgnorAppVerCode) {
                            checkHotUpdate();
                        } else {
                            showUpdateDialog();
                        }
                    }
                } else {
                    LogUtil.log(TAG+" checkUpCallback ==检查版本失败==");
                    // On failure, it makes sure a bundle from the assets exists on disk and then
                    // ends the splash without any server comparison.
                    SplashActivity.this.copyZipToSD();
                    mHandler.postDelayed(animTask, 1000);
                }
            }
        }
    }

    /**
     * Posts the channel id to the description endpoint. When status is 0 and data is present, it
     * caches the "descriptions" array string in the "config" preferences for the license dialog.
     * It returns true in that case, even if the array is absent, and null otherwise; exceptions
     * are only logged.
     */
    class GetDescriptionTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            String result = null;
            Object ret = null;
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("channelId",BinatoneConfig.CHANNELID);
                result = NetUtils.post(WebUrlConfig.URL_DESCRIPTION, map, false);
                LogUtil.log(TAG + " get description res:" + result);
                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    int errCode = obj.optInt("status");
                    if (errCode == 0) {
                        obj = obj.optJSONObject("data");
                        if (obj != null) {
                            JSONArray array = obj.optJSONArray("descriptions");
                            if(array != null){
                                getSharedPreferences("config",Context.MODE_PRIVATE).edit().putString("descriptions",array.toString()).commit();
                            }
                            ret = true;
                            return ret;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.log(TAG + " get description fail:" + e.getMessage());
            }
            return ret;
        }
    }
}
