/*
 * Shows a full-screen upgrade prompt built from the global version info. The constructor reads
 * GlobalInfo.appVerInfo, formats the title and turns a JSON-array changelog into lines. onCreate
 * then puts those strings into the layout and hides the ignore and close controls for a forced
 * update. One shared click listener dismisses the dialog and then tells the OperationListener, if
 * one is set, which control was pressed.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.GlobalInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class UpgradeDialog extends Dialog {

    public String TAG = this.getClass().getSimpleName();
    private TextView tvTitle;
    private TextView tvUpdateInfo;
    private Button btnUpgrade;
    private Button btnIgnor;
    private ImageView ivCancel;
    private VersionInfo versionInfo;
    private String title;
    private String updateInfo;
    private UpgradeDialog.OperationListener operationListener;

    /**
     * GlobalInfo.appVerInfo must be non-null before this runs, since its fields are read at once.
     * The version gets a V prefix, so a newVerName of 2.1 appears in the title as V2.1.
     */
    public UpgradeDialog(Context context) {
        super(context, R.style.Dialog_FullScreen);
        this.versionInfo = GlobalInfo.appVerInfo;
        this.title = context.getString(R.string.upgrade_app_title, "V" + this.versionInfo.newVerName);
        this.updateInfo = this.versionInfo.updateInfo;
        // Text containing both brackets is parsed as a JSON array and joined with a newline after
        // each entry, so ["Fix A","Add B"] becomes two lines. If parsing throws, the raw text is
        // kept as it was.
        if (!TextUtils.isEmpty(this.updateInfo) && this.updateInfo.indexOf("[") != -1 && this.updateInfo.indexOf("]") != -1) {
            try {
                String lines = "";
                JSONArray array = new JSONArray(this.updateInfo);
                int len = array.length();

                for(int i = 0; i < len; ++i) {
                    lines = lines + array.optString(i) + "\n";
                }

                this.updateInfo = lines;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

    }

    private UpgradeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_upgrade);
        // Back presses and outside taps are disabled, so the dialog closes only through its own
        // controls.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.tvTitle = (TextView)this.findViewById(R.id.tv_title);
        this.tvUpdateInfo = (TextView)this.findViewById(R.id.tv_updateinfo);
        this.btnUpgrade = (Button)this.findViewById(R.id.btn_upgrede);
        this.btnIgnor = (Button)this.findViewById(R.id.btn_ignore);
        this.ivCancel = (ImageView)this.findViewById(R.id.iv_cancel);
        this.tvTitle.setText(this.title);
        this.tvUpdateInfo.setText(this.updateInfo);
        this.tvUpdateInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.btnUpgrade.setOnClickListener(this.clickListener);
        this.btnIgnor.setOnClickListener(this.clickListener);
        this.ivCancel.setOnClickListener(this.clickListener);
        // For a forced update this leaves the upgrade button as the only way to close the dialog.
        if(this.versionInfo.updateType == BinatoneConfig.UPDATE_TYPE_FORCE) {
            this.btnIgnor.setVisibility(View.GONE);
            this.ivCancel.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The dialog is dismissed before any callback, and it is dismissed even when no
            // listener has been set.
            UpgradeDialog.this.dismiss();
            if(UpgradeDialog.this.operationListener != null) {
                if(v == UpgradeDialog.this.btnUpgrade) {
                    UpgradeDialog.this.operationListener.onUpgrade();
                } else if(v == UpgradeDialog.this.btnIgnor) {
                    UpgradeDialog.this.operationListener.onIgnor();
                } else if(v == UpgradeDialog.this.ivCancel) {
                    UpgradeDialog.this.operationListener.onClose();
                }
            }

        }
    };

    /**
     * The listener is read when a click happens, so it can be set before or after the dialog is
     * shown.
     */
    public void setOperationListener(UpgradeDialog.OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public interface OperationListener {
        void onUpgrade();

        void onIgnor();

        void onClose();
    }

}
