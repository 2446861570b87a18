/*
 * Single-button notice dialog that shows a message and a button label given at construction. The
 * views are looked up and filled in onCreate, so the texts are fixed once the dialog is first
 * created.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;

public class TipsDialog extends Dialog{

    private String msg;
    private String btnLabel;
    private TextView tvMsg;
    private Button btn;
    private View.OnClickListener confirmListener;

    public TipsDialog(@NonNull Context context,String msg,String btnLabel,View.OnClickListener confirmListener) {
        super(context, R.style.myDialog);
        this.msg=msg;
        this.btnLabel=btnLabel;
        this.confirmListener=confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        tvMsg=findViewById(R.id.tv_msg);
        btn=findViewById(R.id.btn_ok);
        tvMsg.setText(msg);
        btn.setText(btnLabel);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog closes before the optional listener runs, so the listener gets the
                // clicked button after dismissal, and a null listener just closes the dialog.
                dismiss();
                if(confirmListener!=null){
                    confirmListener.onClick(v);
                }
            }
        });
    }
}
